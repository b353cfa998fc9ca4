// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload id, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>("C2S"), S2C = new PayloadTypeRegistry<>("S2C");
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();
    private final String side;

    private PayloadTypeRegistry(String side) { this.side = side; }

    public static PayloadTypeRegistry<class_9129> playC2S() { return C2S; }
    public static PayloadTypeRegistry<class_9129> playS2C() { return S2C; }

    /**
     * Returns nothing here, while Fabric API returns the id paired with its codec.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) throw new IllegalArgumentException(side + " payload type already registered: " + id.id());
    }

    // What the other side gets: the payload encoded with its codec into a fresh buffer and decoded again.
    @SuppressWarnings("unchecked")
    public static class_8710 transfer(PayloadTypeRegistry<class_9129> registry, class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) registry.codecs.get(id);
        if (codec == null) throw new IllegalArgumentException(registry.side + " payload type not registered: " + id);
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        class_8710 out = codec.decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        return out;
    }
}

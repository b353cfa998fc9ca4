// Stand-in for Fabric API's ClientPlayNetworking: in-process play networking, client side.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3244;
import net.minecraft.class_8710;
import net.minecraft.client.main.Main;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }
    public record Context(class_310 client) {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    public static void send(class_8710 payload) {
        class_3244 c = Main.connection;
        if (c == null) throw new IllegalStateException("Cannot send packets when not in game!");
        ServerPlayNetworking.receive(c, PayloadTypeRegistry.transfer(PayloadTypeRegistry.playC2S(), payload));
    }

    // A payload arriving from the server.
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        var h = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        // Calls the handler on the caller's thread; Fabric uses the client thread, and its Context
        // also offers the player and a response sender.
        if (h != null) h.receive(payload, new Context(class_310.method_1551()));
    }
}

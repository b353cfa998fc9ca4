// Stand-in for Minecraft's PacketCodecs (intermediary class_9135): stock codecs over class_9129.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9135 {
    public static final class_9139<class_9129, Double> field_48553 = class_9139.of(class_9129::method_52940, class_9129::readDouble);
    public static final class_9139<class_9129, Float> field_48552 = class_9139.of(class_9129::method_52941, class_9129::readFloat);
    public static final class_9139<class_9129, Boolean> field_48547 = class_9139.of(class_9129::writeBoolean, class_9129::readBoolean);
    public static final class_9139<class_9129, String> field_48554 = class_9139.of(class_9129::writeString, class_9129::readString);

    // A list: its size, then each element.
    public static <B extends class_9129, V> class_9139.ResultFunction<B, V, List<V>> method_56363() {
        // The size goes out as a four-byte int, where the game's list codec writes a VarInt.
        return c -> class_9139.of((buf, list) -> {
            buf.writeInt(list.size());
            for (V v : list) c.encode(buf, v);
        }, buf -> {
            int n = buf.readInt();
            List<V> list = new ArrayList<>();
            for (int i = 0; i < n; i++) list.add(c.decode(buf));
            return list;
        });
    }
}

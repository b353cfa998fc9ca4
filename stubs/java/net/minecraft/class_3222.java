// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222).
package net.minecraft;

import java.util.UUID;

public class class_3222 extends class_1657 {
    public class_3222(class_3218 world, UUID uuid, String name) { super(world, uuid, name); }

    public class_3218 method_51469() { return (class_3218) world; }
}

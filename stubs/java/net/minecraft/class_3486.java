// Stand-in for Minecraft's FluidTags (intermediary class_3486).
package net.minecraft;

public final class class_3486 {
    public static final class_6862<class_3610> field_15518 = new class_6862<>(class_2960.method_60655("minecraft", "lava"));
}

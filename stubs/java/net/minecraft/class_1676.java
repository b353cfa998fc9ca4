// Stand-in for Minecraft's ProjectileEntity (intermediary class_1676): an arrow-sized entity.
package net.minecraft;

public class class_1676 extends class_1297 {
    public class_1676(class_1937 world) { super(world, "Arrow", 0.5f, 0.5f, 0.13f); }
}

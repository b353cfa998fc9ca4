// Stand-in for Minecraft's ProjectileEntity (intermediary class_1676): an arrow-sized entity with an owner.
package net.minecraft;

public class class_1676 extends class_1297 {
    public class_1297 owner;

    public class_1676(class_1937 world, class_1297 owner) { super(world, "Arrow", 0.5f, 0.5f, 0.13f); this.owner = owner; }
}

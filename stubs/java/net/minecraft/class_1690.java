// Stand-in for Minecraft's BoatEntity (intermediary class_1690): two paddles that move or not.
package net.minecraft;

public class class_1690 extends class_1297 {
    public final boolean[] paddles = new boolean[2];

    public class_1690(class_1937 world) { super(world, "Boat", 1.375f, 0.5625f, 0.5625f); }

    public boolean method_64491(int side) { return paddles[side]; }
}

// Stand-in for Minecraft's HungerManager (intermediary class_1702).
package net.minecraft;

public class class_1702 {
    public int food = 20;
    public float saturation = 5;

    public float method_7589() { return saturation; }
    public int method_7586() { return food; }
}

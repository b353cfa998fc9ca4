// Stand-in for Minecraft's EntityAttribute (intermediary class_1320).
package net.minecraft;

public record class_1320(String id) {}

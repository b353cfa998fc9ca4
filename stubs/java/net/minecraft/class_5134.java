// Stand-in for Minecraft's EntityAttributes (intermediary class_5134): the one attribute the mod reads.
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_47759 = new class_6880<>(new class_1320("minecraft:entity_interaction_range"));
}

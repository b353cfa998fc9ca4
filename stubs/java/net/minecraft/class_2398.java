// Stand-in for Minecraft's ParticleTypes (intermediary class_2398): the three constants the mod spawns, named by their field.
package net.minecraft;

public final class class_2398 {
    public record Simple(String name) implements class_2394 {
        @Override public String toString() { return name; }
    }

    public static final class_2394 field_11205 = new Simple("field_11205");
    public static final class_2394 field_11215 = new Simple("field_11215");
    public static final class_2394 field_11251 = new Simple("field_11251");
}

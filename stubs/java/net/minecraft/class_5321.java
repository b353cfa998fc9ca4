// Stand-in for Minecraft's RegistryKey (intermediary class_5321): the registry's id and the value's id.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
    public static <T> class_5321<T> of(class_5321<? extends class_2378<T>> registry, class_2960 id) { return new class_5321<>(registry.value, id); }

    public class_2960 method_29177() { return value; }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}

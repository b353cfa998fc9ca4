// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): registries by key.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5455 {
    private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

    // The game's registries: the damage types of class_8111.
    public static class_5455 create() {
        // Only damage types are registered here, so any other key throws, whereas the game's
        // manager holds many registries.
        class_5455 m = new class_5455();
        class_2378<class_8110> damage = new class_2378<>();
        for (class_5321<class_8110> k : class_8111.ALL) damage.register(k, new class_8110(k.method_29177().method_12832()));
        m.registries.put(class_7924.field_42534, damage);
        return m;
    }

    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        class_2378<?> r = registries.get(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return (class_2378<E>) r;
    }
}

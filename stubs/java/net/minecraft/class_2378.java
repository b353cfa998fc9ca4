// Stand-in for Minecraft's Registry (intermediary class_2378): keys to values, in registration order.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2378<T> {
    private final Map<class_5321<T>, T> entries = new LinkedHashMap<>();

    /**
     * A duplicate key silently replaces its value here, while the game throws.
     */
    public T register(class_5321<T> key, T value) { entries.put(key, value); return value; }
    public T get(class_5321<T> key) { return entries.get(key); }

    public class_2960 method_10221(T value) {
        for (var e : entries.entrySet()) if (e.getValue() == value) return e.getKey().method_29177();
        return null;
    }

    public Set<class_5321<T>> method_42021() { return entries.keySet(); }
}

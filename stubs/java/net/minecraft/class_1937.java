// Stand-in for Minecraft's World (intermediary class_1937): entities, weather, dimension, and block/fluid maps.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class class_1937 {
    public static final class_5321<class_1937> OVERWORLD = dimension("overworld");

    public final List<class_1297> entities = new CopyOnWriteArrayList<>();
    public final Map<class_2338, class_2680> blocks = new HashMap<>();
    public final Map<class_2338, class_3610> fluids = new HashMap<>();
    public final class_5455 registries;
    public class_5321<class_1937> dimension = OVERWORLD;
    public boolean raining;
    private final boolean client;

    protected class_1937(class_5455 registries, boolean client) { this.registries = registries; this.client = client; }

    public static class_5321<class_1937> dimension(String path) {
        return new class_5321<>(class_2960.method_60655("minecraft", "dimension"), class_2960.method_60655("minecraft", path));
    }

    public <T extends class_1297> T add(T e) { e.world = this; e.removed = false; if (!entities.contains(e)) entities.add(e); return e; }
    public void remove(class_1297 e) { entities.remove(e); e.removed = true; }

    public boolean method_8608() { return client; }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities)
            if (type.isInstance(e) && e.method_5829().method_994(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    /**
     * A plain flag in this stub; Minecraft reports rain only once its rain gradient is above 0.2.
     */
    public boolean method_8419() { return raining; }

    // Rain reaches a position when it rains and no block stands above it.
    public boolean method_8311(class_2338 pos) {
        // Unlike Minecraft, this skips the sky-visibility check and the check that the biome's
        // precipitation at the position is rain.
        if (!raining) return false;
        for (var e : blocks.entrySet())
            if (e.getKey().x() == pos.x() && e.getKey().z() == pos.z() && e.getKey().y() > pos.y() && e.getValue().block() != class_2246.AIR) return false;
        return true;
    }

    public class_5321<class_1937> method_27983() { return dimension; }
    public class_2680 method_8320(class_2338 pos) { return blocks.getOrDefault(pos, class_2246.AIR.state()); }
    public class_3610 method_8316(class_2338 pos) { return fluids.getOrDefault(pos, class_3610.EMPTY); }
}

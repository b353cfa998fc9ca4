/*
 * Collects the class_2960 ids of class_5321 keys, either from the registry a class_5455 provides
 * or, by reflection, from the static class_5321 fields declared on class_8111. The preferring
 * method tries the registry first and falls back to the reflected list only when the registry
 * gives nothing. Every error is swallowed, so a failure shows up as an empty or partial list,
 * never as an exception.
 */
package com.evrelor.client.screen.Configuration.Sensations.Tools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.minecraft.class_8111;

@Environment(EnvType.CLIENT)
public final class GetAllDamageTypes {
    private GetAllDamageTypes() {}

    public static List<class_2960> getVanillaDamageTypeIdsFromConstants() {
        List<class_2960> out = new ArrayList<>();
        Field[] fields = class_8111.class.getDeclaredFields();
        for (Field f : fields) {
            try {
                if (class_5321.class.isAssignableFrom(f.getType())) {
                    // Passing null reads a static field. A non-static field throws here, the catch
                    // below takes it, and the field is skipped.
                    Object val = f.get(null);
                    // A null field value fails this test and is skipped.
                    if (val instanceof class_5321<?>) {
                        @SuppressWarnings("unchecked")
                        class_5321<class_8110> key = (class_5321<class_8110>) val;
                        out.add(key.method_29177());
                    }
                }
            } catch (IllegalAccessException ignored) {
            } catch (Throwable ignored) {
            }
        }
        return out;
    }

    public static List<class_2960> getAllDamageTypeIdsFromRegistry(class_5455 mgr) {
        List<class_2960> out = new ArrayList<>();
        // A null manager gives an empty list, which makes the preferring method use the reflected
        // list.
        if (mgr == null) return out;
        try {
            class_2378<class_8110> damageRegistry = mgr.method_30530(class_7924.field_42534);

            for (class_5321<class_8110> key : damageRegistry.method_42021()) {
                out.add(key.method_29177());
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    public static List<class_2960> getAllDamageTypeIdsPreferRegistry(class_5455 mgr) {
        List<class_2960> fromRegistry = getAllDamageTypeIdsFromRegistry(mgr);
        // Only an empty result leads to the fallback, whether it came from a null manager, an
        // error or a registry with no keys.
        if (!fromRegistry.isEmpty()) return fromRegistry;
        return getVanillaDamageTypeIdsFromConstants();
    }
}

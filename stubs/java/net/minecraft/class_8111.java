// Stand-in for Minecraft's DamageTypes (intermediary class_8111): keys of some vanilla damage types (the mod reads them by reflection).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_8111 {
    static final List<class_5321<class_8110>> ALL = new ArrayList<>();
    public static final class_5321<class_8110> PLAYER_ATTACK = key("player_attack"), MOB_ATTACK = key("mob_attack"),
            ARROW = key("arrow"), MOB_PROJECTILE = key("mob_projectile"), FALL = key("fall"), GENERIC = key("generic"),
            IN_FIRE = key("in_fire"), ON_FIRE = key("on_fire"), LAVA = key("lava"), DROWN = key("drown"),
            STARVE = key("starve"), EXPLOSION = key("explosion"), MAGIC = key("magic"), CACTUS = key("cactus");

    private static class_5321<class_8110> key(String path) {
        class_5321<class_8110> k = class_5321.of(class_7924.field_42534, class_2960.method_60655("minecraft", path));
        ALL.add(k);
        return k;
    }
}

// Stand-in for Minecraft's Blocks (intermediary class_2246): the blocks the mod and the game stand-in use.
package net.minecraft;

import java.util.List;

public final class class_2246 {
    public static final class_2248 AIR = new class_2248("air");
    public static final class_2248 field_10316 = new class_2248("nether_portal");
    public static final class_2248 field_10027 = new class_2248("end_portal");
    public static final List<class_2248> ALL = List.of(AIR, field_10316, field_10027);

    public static class_2248 byName(String name) {
        return ALL.stream().filter(b -> b.name.equals(name.replaceFirst("^minecraft:", ""))).findFirst().orElse(null);
    }
}

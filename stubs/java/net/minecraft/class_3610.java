// Stand-in for Minecraft's FluidState (intermediary class_3610): the tags it is in.
package net.minecraft;

import java.util.Set;

public record class_3610(Set<class_6862<class_3610>> tags) {
    public static final class_3610 EMPTY = new class_3610(Set.of());
    public static final class_3610 LAVA = new class_3610(Set.of(class_3486.field_15518));

    public boolean method_15767(class_6862<class_3610> tag) { return tags.contains(tag); }
}

// Stand-in for Minecraft's LivingEntity (intermediary class_1309): health, attributes and the damage call the mixin targets.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    public float health = 20;
    public boolean gliding, usingItem;
    public final Map<class_6880<class_1320>, Double> attributes = new HashMap<>();

    public class_1309(class_1937 world, String name, float width, float height, float eyeHeight) {
        super(world, name, width, height, eyeHeight);
    }

    @Override public boolean method_5805() { return super.method_5805() && health > 0; }
    public float method_6032() { return health; }
    public boolean method_6128() { return gliding; }
    public boolean method_6115() { return usingItem; }

    public double method_45325(class_6880<class_1320> attribute) {
        Double v = attributes.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().id());
        return v;
    }

    // Damage after reductions (no armour here).
    protected float method_6132(class_1282 source, float amount) { return amount; }

    // Applies a hit. The mod's mixin injects at the end (TAIL), so this keeps a single return.
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        health = Math.max(0, health - method_6132(source, amount));
        return true;
    }
}

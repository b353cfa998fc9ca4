// Stand-in for Minecraft's DamageSource (intermediary class_1282): type, direct entity, attacker and position.
package net.minecraft;

public class class_1282 {
    private final class_8110 type;
    private final class_1297 direct, attacker;
    private final class_243 position;

    public class_1282(class_8110 type, class_1297 direct, class_1297 attacker, class_243 position) {
        this.type = type; this.direct = direct; this.attacker = attacker; this.position = position;
    }

    public class_8110 method_48792() { return type; }
    public class_1297 method_5526() { return direct; }
    public class_1297 method_5529() { return attacker; }
    /**
     * Null stays null; Minecraft falls back to the direct entity's position.
     */
    public class_243 method_5510() { return position; }
}

// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): player size, reach attribute and hunger.
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {
    public final class_1702 hunger = new class_1702();

    public class_1657(class_1937 world, UUID uuid, String name) {
        super(world, name, 0.6f, 1.8f, 1.62f);
        this.uuid = uuid;
        attributes.put(class_5134.field_47759, 3.0);
    }

    public class_1702 method_7344() { return hunger; }
}

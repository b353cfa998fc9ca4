// Stand-in for Minecraft's ClientWorld (intermediary class_638): tick time and registries on top of the world.
package net.minecraft;

public class class_638 extends class_1937 {
    public long time;

    public class_638(class_5455 registries) { super(registries, true); }

    public long method_75260() { return time; }
    public class_5455 method_30349() { return registries; }
}

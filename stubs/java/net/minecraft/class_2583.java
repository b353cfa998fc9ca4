// Stand-in for Minecraft's Style (intermediary class_2583): only the colour.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);
    final class_5251 color;

    private class_2583(class_5251 color) {
        this.color = color;
    }

    public class_2583 method_27703(class_5251 c) {
        return new class_2583(c);
    }
}

// Stand-in for Minecraft's Screen (intermediary class_437): children and drawables, focus, the game's input
// dispatch (class_4069), ESC to close, and init on first open / method_48640 (default: clear and init) after.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 implements class_4069, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789, field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private final class_4069.Focus focus = new class_4069.Focus();
    private boolean initialized;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        if (initialized) method_48640();
        else method_25426();
        initialized = true;
    }

    protected void method_25426() {
    }

    protected void method_48640() {
        children.clear();
        drawables.clear();
        focus.focused = null;
        method_25426();
    }

    public void method_25432() {
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 d : List.copyOf(drawables)) d.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.method_74231() && method_25422()) {
            method_25419();
            return true;
        }
        // Only ESC is handled before the key goes to the focused child; the game's screen also
        // moves focus with Tab and the arrow keys, which this stub does not.
        return class_4069.super.method_25404(input);
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T e) {
        drawables.add(e);
        children.add(e);
        return e;
    }

    protected <T extends class_364 & class_6379> T method_25429(T e) {
        children.add(e);
        return e;
    }

    protected void method_37066(class_364 e) {
        children.remove(e);
        if (e instanceof class_4068 d) drawables.remove(d);
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    @Override
    public class_4069.Focus focus() {
        return focus;
    }
}

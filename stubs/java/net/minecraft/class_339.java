// Stand-in for Minecraft's ClickableWidget (intermediary class_339): position, size, label, active/visible,
// focus, hover (from the last render) and the game's left-button press/drag/release handling.
package net.minecraft;

import java.util.function.Consumer;

public abstract class class_339 implements class_4068, class_364, class_6379, class_8021 {
    private int x, y;
    protected int field_22758, field_22759;
    private class_2561 message;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected float alpha = 1.0f;
    protected boolean hovered;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = context.method_58135(mouseX, mouseY) && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    protected abstract void method_47399(class_6382 builder);

    /**
     * Returns the bare label here, while the game wraps it in a translated button narration.
     */
    protected class_5250 method_25360() {
        return class_2561.method_43473().method_10852(message);
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return field_22758;
    }

    public int method_25364() {
        return field_22759;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_55445(int width, int height) {
        field_22758 = width;
        field_22759 = height;
    }

    @Override
    public void method_48206(Consumer<class_339> visitor) {
        visitor.accept(this);
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25350(float alpha) {
        this.alpha = alpha;
    }

    public boolean method_25370() {
        return focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public boolean method_49606() {
        return hovered;
    }

    @Override
    public boolean method_25405(double mx, double my) {
        return field_22763 && field_22764 && mx >= x && my >= y && mx < x + field_22758 && my < y + field_22759;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!field_22763 || !field_22764 || click.comp_4800() != 0 || !method_25405(click.comp_4798(), click.comp_4799())) return false;
        method_25354(class_310.method_1551().method_1483());
        method_25348(click, doubled);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (click.comp_4800() != 0) return false;
        method_25357(click);
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        if (click.comp_4800() != 0) return false;
        method_25349(click, dx, dy);
        return true;
    }

    public void method_25348(class_11909 click, boolean doubled) {
    }

    protected void method_25357(class_11909 click) {
    }

    protected void method_25349(class_11909 click, double dx, double dy) {
    }

    public void method_25354(class_1144 sounds) {
        sounds.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
    }

    // ARGB colour with this widget's alpha applied.
    protected int faded(int argb) {
        return ((int) ((argb >>> 24) * alpha) << 24) | (argb & 0xFFFFFF);
    }

    // The game's plain button look: dark border (white when hovered or focused), grey face, darker when inactive.
    protected void drawFrame(class_332 c, boolean lit) {
        int x2 = x + field_22758, y2 = y + field_22759;
        c.method_25294(x, y, x2, y2, faded(field_22763 && lit ? 0xFFFFFFFF : 0xFF000000));
        c.method_25294(x + 1, y + 1, x2 - 1, y2 - 1, faded(field_22763 ? 0xFF6F6F6F : 0xFF2F2F2F));
    }

    /**
     * Stub only: a label that is too wide is left-aligned and clipped here, while the game scrolls
     * it sideways.
     */
    protected void drawLabel(class_332 c, class_327 font) {
        c.method_44379(x + 2, y, x + field_22758 - 2, y + field_22759);
        int w = font.method_27525(message);
        int tx = w > field_22758 - 4 ? x + 2 : x + (field_22758 - w) / 2;
        c.method_51430(font, message.method_30937(), tx, y + (field_22759 - 8) / 2, faded(field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0), true);
        c.method_44380();
    }
}

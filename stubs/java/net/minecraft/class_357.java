// Stand-in for Minecraft's SliderWidget (intermediary class_357): a 0..1 value set by clicking, dragging or the
// LEFT/RIGHT keys; the click sound plays on release, as in the game.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int w, int h, class_2561 message, double value) {
        super(x, y, w, h, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    protected void method_25347(double value) {
        double old = field_22753;
        field_22753 = class_3532.method_15350(value, 0.0, 1.0);
        if (old != field_22753) method_25344();
        method_25346();
    }

    private void fromMouse(double mouseX) {
        method_25347((mouseX - (method_46426() + 4)) / (field_22758 - 8));
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        fromMouse(click.comp_4798());
    }

    @Override
    protected void method_25349(class_11909 click, double dx, double dy) {
        fromMouse(click.comp_4798());
    }

    @Override
    protected void method_25357(class_11909 click) {
        super.method_25354(class_310.method_1551().method_1483());
    }

    @Override
    public void method_25354(class_1144 sounds) {
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int k = input.comp_4795();
        if (k != 262 && k != 263) return false;
        method_25347(field_22753 + (k == 263 ? -1.0 : 1.0) / (field_22758 - 8));
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // The frame, handle and label are drawn as plain rectangles and text here, whereas the
        // game draws its slider from sprites.
        drawFrame(context, method_25370());
        int hx = method_46426() + (int) (field_22753 * (field_22758 - 8));
        context.method_25294(hx, method_46427(), hx + 8, method_46427() + field_22759, faded(hovered && field_22763 ? 0xFFFFFFFF : 0xFF000000));
        context.method_25294(hx + 1, method_46427() + 1, hx + 7, method_46427() + field_22759 - 1, faded(field_22763 ? 0xFFC6C6C6 : 0xFF6F6F6F));
        drawLabel(context, class_310.method_1551().field_1772);
    }

    /**
     * Left empty, so this slider adds no narration, whereas the game's slider narrates its
     * message.
     */
    @Override
    protected void method_47399(class_6382 builder) {
    }
}

// Stand-in for Minecraft's ScrollableWidget (intermediary class_7528): a clamped vertical scroll offset, the
// wheel (method_44393 per notch), and a scrollbar that can be drawn, clicked and dragged.
package net.minecraft;

public abstract class class_7528 extends class_339 {
    private double scrollY;
    boolean scrollbarDragged;

    public class_7528(int x, int y, int w, int h, class_2561 message) {
        super(x, y, w, h, message);
    }

    protected abstract int method_44395();

    protected abstract double method_44393();

    public double method_44387() {
        return scrollY;
    }

    public void method_44382(double y) {
        scrollY = class_3532.method_15350(y, 0.0, method_44390());
    }

    public int method_44390() {
        return Math.max(0, method_44395() - field_22759);
    }

    protected int method_65507() {
        return method_46426() + field_22758 - 6;
    }

    private int thumbHeight() {
        return class_3532.method_15340(field_22759 * field_22759 / Math.max(1, method_44395()), 32, field_22759 - 8);
    }

    protected void method_44396(class_332 c, int mouseX, int mouseY) {
        if (method_44390() <= 0) return;
        int sx = method_65507(), t = thumbHeight();
        int ty = method_46427() + (int) (scrollY * (field_22759 - t) / method_44390());
        // The track and thumb are plain filled rectangles here, whereas the game draws its
        // scrollbar from sprites.
        c.method_25294(sx, method_46427(), sx + 6, method_46427() + field_22759, 0xFF000000);
        c.method_25294(sx, ty, sx + 6, ty + t, 0xFF808080);
        c.method_25294(sx, ty, sx + 5, ty + t - 1, 0xFFC0C0C0);
    }

    protected boolean method_65505(class_11909 click) {
        double mx = click.comp_4798(), my = click.comp_4799();
        scrollbarDragged = method_44390() > 0 && click.comp_4800() == 0 && mx >= method_65507() && mx < method_65507() + 6
                && my >= method_46427() && my < method_46427() + field_22759;
        return scrollbarDragged;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        boolean bar = method_65505(click);
        return super.method_25402(click, doubled) || bar;
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        if (!scrollbarDragged) return super.method_25403(click, dx, dy);
        if (click.comp_4799() < method_46427()) method_44382(0);
        else if (click.comp_4799() > method_46427() + field_22759) method_44382(method_44390());
        else method_44382(scrollY + dy * Math.max(1.0, method_44390() / (double) Math.max(1, field_22759 - thumbHeight())));
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        scrollbarDragged = false;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (!field_22764) return false;
        method_44382(scrollY - vertical * method_44393());
        return true;
    }
}

// Stand-in for Minecraft's ContainerWidget (intermediary class_9017): a scrollable widget that is also a parent
// element, passing input on to its method_25396 children with the game's dispatch rules.
package net.minecraft;

import java.util.List;

public abstract class class_9017 extends class_7528 implements class_4069 {
    final class_4069.Focus focus = new class_4069.Focus();

    public class_9017(int x, int y, int w, int h, class_2561 message) {
        super(x, y, w, h, message);
    }

    @Override
    public abstract List<? extends class_364> method_25396();

    @Override
    public class_4069.Focus focus() {
        return focus;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        boolean bar = method_65505(click);
        return class_4069.super.method_25402(click, doubled) || bar;
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        return scrollbarDragged ? super.method_25403(click, dx, dy) : class_4069.super.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        scrollbarDragged = false;
        return class_4069.super.method_25406(click);
    }

    @Override
    public boolean method_25401(double x, double y, double h, double v) {
        return class_4069.super.method_25401(x, y, h, v) || super.method_25401(x, y, h, v);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        return class_4069.super.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        return class_4069.super.method_25400(input);
    }
}

// Stand-in for Minecraft's ParentElement (intermediary class_4069): the game's input dispatch to children.
// Press: the first child under the mouse; if it takes the press it gets the focus (and, left button, the drag).
// Drag and release: the focused child while dragging. Wheel: the child under the mouse. Keys: the focused child.
package net.minecraft;

import java.util.List;

public interface class_4069 extends class_364 {
    List<? extends class_364> method_25396();

    // The focused child and whether it is being dragged, which every parent element keeps.
    final class Focus {
        class_364 focused;
        boolean dragging;
    }

    Focus focus();

    default class_364 method_25399() {
        return focus().focused;
    }

    default void method_25395(class_364 e) {
        Focus f = focus();
        if (f.focused != null) f.focused.method_25365(false);
        if (e != null) e.method_25365(true);
        f.focused = e;
    }

    default boolean method_25397() {
        return focus().dragging;
    }

    default void method_25398(boolean dragging) {
        focus().dragging = dragging;
    }

    default class_364 method_19355(double x, double y) {
        for (class_364 e : method_25396()) if (e.method_25405(x, y)) return e;
        return null;
    }

    @Override
    default boolean method_25402(class_11909 click, boolean doubled) {
        class_364 e = method_19355(click.comp_4798(), click.comp_4799());
        if (e == null || !e.method_25402(click, doubled)) return false;
        method_25395(e);
        if (click.comp_4800() == 0) method_25398(true);
        return true;
    }

    @Override
    default boolean method_25406(class_11909 click) {
        if (click.comp_4800() == 0 && method_25397()) {
            method_25398(false);
            class_364 f = method_25399();
            if (f != null) return f.method_25406(click);
        }
        return false;
    }

    @Override
    default boolean method_25403(class_11909 click, double dx, double dy) {
        class_364 f = method_25399();
        return f != null && method_25397() && click.comp_4800() == 0 && f.method_25403(click, dx, dy);
    }

    @Override
    default boolean method_25401(double x, double y, double h, double v) {
        class_364 e = method_19355(x, y);
        return e != null && e.method_25401(x, y, h, v);
    }

    @Override
    default boolean method_25404(class_11908 input) {
        class_364 f = method_25399();
        return f != null && f.method_25404(input);
    }

    @Override
    default boolean method_25400(class_11905 input) {
        class_364 f = method_25399();
        return f != null && f.method_25400(input);
    }
}

// Stand-in for Minecraft's DirectionalLayoutWidget (intermediary class_8667): a row or column with spacing.
package net.minecraft;

import java.util.function.Consumer;

public class class_8667 extends class_8021.Layout {
    private final boolean horizontal;
    private final class_7847 main = new class_7847();
    private int spacing;

    private class_8667(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public static class_8667 method_52741() {
        return new class_8667(true);
    }

    public static class_8667 method_52742() {
        return new class_8667(false);
    }

    public class_8667 method_52735(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public <T extends class_8021> T method_52736(T e) {
        cells.add(new Cell(e, main.copy(), 0, 0, 1, 1));
        return e;
    }

    public <T extends class_8021> T method_52738(T e, Consumer<class_7847> positioner) {
        class_7847 p = main.copy();
        positioner.accept(p);
        cells.add(new Cell(e, p, 0, 0, 1, 1));
        return e;
    }

    @Override
    public void method_48222() {
        int along = 0, across = 0;
        for (Cell c : cells) {
            refresh(c.e());
            along += horizontal ? c.pos().outerWidth(c.e()) : c.pos().outerHeight(c.e());
            across = Math.max(across, horizontal ? c.pos().outerHeight(c.e()) : c.pos().outerWidth(c.e()));
        }
        along += Math.max(0, cells.size() - 1) * spacing;
        width = horizontal ? along : across;
        height = horizontal ? across : along;
        int at = horizontal ? x : y;
        for (Cell c : cells) {
            if (horizontal) {
                int w = c.pos().outerWidth(c.e());
                c.pos().place(c.e(), at, y, w, height);
                at += w + spacing;
            } else {
                int h = c.pos().outerHeight(c.e());
                c.pos().place(c.e(), x, at, width, h);
                at += h + spacing;
            }
        }
    }
}

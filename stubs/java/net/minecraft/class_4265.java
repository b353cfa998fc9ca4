// Stand-in for Minecraft's EntryListWidget (intermediary class_4265): rows of itemHeight, scrolled and clipped,
// each row an entry that passes input to its own children. Rows are 220 px wide and centred, as in the game
// (only that span of a row takes the mouse).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4265<E extends class_4265.class_4266<E>> extends class_9017 {
    protected final int field_22741;
    protected boolean field_22744 = true;
    private final List<E> entries = new ArrayList<>();

    public class_4265(class_310 client, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, class_2561.method_43473());
        this.field_22741 = itemHeight;
    }

    protected int method_25321(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    @SuppressWarnings("unchecked")
    protected E method_25336() {
        return (E) focus.focused;
    }

    protected int method_25322() {
        return 220;
    }

    @Override
    public List<E> method_25396() {
        int w = method_25322(), x = method_46426() + field_22758 / 2 - w / 2;
        for (int i = 0; i < entries.size(); i++) {
            E e = entries.get(i);
            e.x = x;
            e.y = method_46427() + 4 - (int) method_44387() + i * field_22741;
            e.w = w;
            e.h = field_22741 - 4;
        }
        return entries;
    }

    @Override
    protected int method_44395() {
        return entries.size() * field_22741 + 4;
    }

    @Override
    protected double method_44393() {
        return field_22741 / 2.0;
    }

    @Override
    protected void method_48579(class_332 c, int mouseX, int mouseY, float delta) {
        int top = method_46427(), bottom = top + field_22759;
        c.method_44379(method_46426(), top, method_46426() + field_22758, bottom);
        for (E e : method_25396()) {
            if (e.y + e.h >= top && e.y <= bottom) {
                e.method_25343(c, mouseX, mouseY, hovered && e.method_25405(mouseX, mouseY), delta);
            }
        }
        c.method_44380();
        method_44396(c, mouseX, mouseY);
    }

    /**
     * Left empty, so the list adds no narration, whereas the game's list narrates its entries and
     * position.
     */
    @Override
    protected void method_47399(class_6382 builder) {
    }

    public abstract static class class_4266<E extends class_4266<E>> implements class_4069 {
        int x, y, w, h;
        private final class_4069.Focus focus = new class_4069.Focus();

        public abstract void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float delta);

        public int method_46426() {
            return x;
        }

        public int method_46427() {
            return y;
        }

        public int method_25368() {
            return w;
        }

        public int method_25364() {
            return h;
        }

        @Override
        public boolean method_25405(double mx, double my) {
            return mx >= x && mx <= x + w && my >= y && my < y + h;
        }

        @Override
        public class_4069.Focus focus() {
            return focus;
        }
    }
}

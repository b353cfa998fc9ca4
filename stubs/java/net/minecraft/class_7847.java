// Stand-in for Minecraft's Positioner (intermediary class_7847): margins and alignment of an element in its cell.
package net.minecraft;

/**
 * Unlike the game's Positioner, this one cannot set a top margin or vertical alignment, so both
 * stay zero.
 */
public class class_7847 {
    int left, top, right, bottom;
    float relX, relY;

    public class_7847 method_46467() {
        relX = 0.5f;
        return this;
    }

    public class_7847 method_46477(int margin) {
        left = right = margin;
        return this;
    }

    public class_7847 method_46475(int margin) {
        bottom = margin;
        return this;
    }

    class_7847 copy() {
        class_7847 p = new class_7847();
        p.left = left;
        p.top = top;
        p.right = right;
        p.bottom = bottom;
        p.relX = relX;
        p.relY = relY;
        return p;
    }

    int outerWidth(class_8021 e) {
        return e.method_25368() + left + right;
    }

    int outerHeight(class_8021 e) {
        return e.method_25364() + top + bottom;
    }

    void place(class_8021 e, int x, int y, int w, int h) {
        e.method_46421(x + left + (int) (relX * (w - outerWidth(e))));
        e.method_46419(y + top + (int) (relY * (h - outerHeight(e))));
    }
}

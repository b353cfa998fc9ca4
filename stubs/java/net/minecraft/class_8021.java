// Stand-in for Minecraft's Widget (intermediary class_8021): a positioned element of a layout.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public interface class_8021 {
    void method_46421(int x);

    void method_46419(int y);

    int method_46426();

    int method_46427();

    int method_25368();

    int method_25364();

    void method_48206(Consumer<class_339> visitor);

    default void method_48229(int x, int y) {
        method_46421(x);
        method_46419(y);
    }

    // Shared base of the stand-in layouts: moving a layout moves its children; method_48222 lays them out again.
    abstract class Layout implements class_8021 {
        protected record Cell(class_8021 e, class_7847 pos, int row, int col, int rows, int cols) {}

        protected final List<Cell> cells = new ArrayList<>();
        protected int x, y, width, height;

        public abstract void method_48222();

        protected static void refresh(class_8021 e) {
            if (e instanceof Layout l) l.method_48222();
        }

        @Override
        public void method_46421(int x) {
            for (Cell c : cells) c.e.method_46421(c.e.method_46426() + x - this.x);
            this.x = x;
        }

        @Override
        public void method_46419(int y) {
            for (Cell c : cells) c.e.method_46419(c.e.method_46427() + y - this.y);
            this.y = y;
        }

        @Override
        public int method_46426() {
            return x;
        }

        @Override
        public int method_46427() {
            return y;
        }

        @Override
        public int method_25368() {
            return width;
        }

        @Override
        public int method_25364() {
            return height;
        }

        @Override
        public void method_48206(Consumer<class_339> visitor) {
            for (Cell c : cells) c.e.method_48206(visitor);
        }
    }
}

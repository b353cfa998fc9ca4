// Stand-in for Minecraft's GridWidget (intermediary class_7845): cells in rows and columns, with column spans.
package net.minecraft;

public class class_7845 extends class_8021.Layout {
    private final class_7847 main = new class_7847();

    public class_7847 method_46458() {
        return main;
    }

    public class_7939 method_47610(int columns) {
        return new class_7939(columns);
    }

    public class class_7939 {
        private final int columns;
        private int occupied;

        class_7939(int columns) {
            this.columns = columns;
        }

        public <T extends class_8021> T method_47612(T e) {
            return method_47613(e, 1);
        }

        public <T extends class_8021> T method_47613(T e, int span) {
            int row = occupied / columns, col = occupied % columns;
            if (col + span > columns) {
                row++;
                col = 0;
                occupied = row * columns;
            }
            occupied += span;
            cells.add(new Cell(e, main.copy(), row, col, 1, span));
            return e;
        }
    }

    @Override
    public void method_48222() {
        // Cells sit edge to edge here, whereas the game's GridWidget can also put row and column
        // spacing between them.
        int rows = 0, cols = 0;
        for (Cell c : cells) {
            refresh(c.e());
            rows = Math.max(rows, c.row() + c.rows());
            cols = Math.max(cols, c.col() + c.cols());
        }
        int[] cw = new int[cols], rh = new int[rows];
        for (Cell c : cells) {
            if (c.cols() == 1) cw[c.col()] = Math.max(cw[c.col()], c.pos().outerWidth(c.e()));
            rh[c.row()] = Math.max(rh[c.row()], c.pos().outerHeight(c.e()));
        }
        for (Cell c : cells) {
            int have = 0;
            for (int i = c.col(); i < c.col() + c.cols(); i++) have += cw[i];
            int need = c.pos().outerWidth(c.e());
            if (need > have) cw[c.col() + c.cols() - 1] += need - have;
        }
        int[] cx = new int[cols + 1], ry = new int[rows + 1];
        for (int i = 0; i < cols; i++) cx[i + 1] = cx[i] + cw[i];
        for (int i = 0; i < rows; i++) ry[i + 1] = ry[i] + rh[i];
        width = cx[cols];
        height = ry[rows];
        for (Cell c : cells) {
            c.pos().place(c.e(), x + cx[c.col()], y + ry[c.row()], cx[c.col() + c.cols()] - cx[c.col()], rh[c.row()]);
        }
    }
}

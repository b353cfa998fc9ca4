/*
 * Models an editable rectangle on a reference texture, tied to a BodyRegion and a front/back flag,
 * for a client-side anatomy editor. The constructor and setters clamp width and height to at least
 * 1 and round all four values to whole pixels. The clamp and move methods change the fields
 * directly without rounding. Eight resize handles sit on the corners and edge midpoints:
 * detectHandleAt maps a click to one, and ChangeHandlePosition applies a drag to it, then crops
 * the result to the texture.
 */
package com.evrelor.client.screen.Configuration.AnatomyEditor;

import com.evrelor.body.BodyRegion;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class AnatomyEditorRect {

    /**
     * Stored as doubles; snapToPixel keeps them whole after construction or any setter, but moveBy
     * and the clamp methods can leave fractional values.
     */
    private double x, y, width, height;
    public BodyRegion assignedMuscle;
    public boolean is_front;

    // 最小宽高（防止归为0）
    public static final double DEFAULT_MIN_WIDTH = 1;
    public static final double DEFAULT_MIN_HEIGHT = 1;

    private static final int SNAP_OFFSET_X = -4;
    private static final int SNAP_OFFSET_Y = -16;

    /**
     * Size is clamped before rounding. For example, (2.4, 3.6, 0.3, 5.5) gives width max(1, 0.3) =
     * 1 and height 6, since Math.round rounds 5.5 up; x becomes 2 and y becomes 4.
     */
    public AnatomyEditorRect(double x, double y, double width, double height, BodyRegion assignedMuscle, boolean is_front) {
        this.x = x;
        this.y = y;
        this.width = Math.max(DEFAULT_MIN_WIDTH, width);
        this.height = Math.max(DEFAULT_MIN_HEIGHT, height);
        this.assignedMuscle = assignedMuscle;
        this.is_front = is_front;

        // 构造时进行一次像素对齐，保证初始值为像素边界
        snapToPixel(); // copy 构造也会走这里
    }

    /**
     * Goes through the main constructor, so the copy is clamped and rounded again; the BodyRegion
     * reference is shared with the source.
     */
    public AnatomyEditorRect(AnatomyEditorRect other) {
        this(other.x, other.y, other.width, other.height, other.assignedMuscle, other.is_front);
    }

    // ===== Getter / Setter =====
    public double getX() { return x; }
    public double getY() { return y; }
    public double getWidth() { return width; }
    public double getHeight() { return height; }

    /**
     * Every setter re-rounds all four values, not only the one it changes.
     */
    public void setX(double x) {
        this.x = x;
        snapToPixel();
    }

    public void setY(double y) {
        this.y = y;
        snapToPixel();
    }

    public void setWidth(double width) {
        this.width = Math.max(DEFAULT_MIN_WIDTH, width);
        snapToPixel();
    }

    public void setHeight(double height) {
        this.height = Math.max(DEFAULT_MIN_HEIGHT, height);
        snapToPixel();
    }

    // ===== 基本几何操作 =====
    public void moveBy(double dx, double dy) {
        // No rounding here, so a drag offset of 0.5 leaves x fractional until the next setter
        // call.
        this.x += dx;
        this.y += dy;
    }

    /**
     * Tests the box passed in and ignores this rectangle's own fields; points on an edge count as
     * inside.
     */
    public boolean containsPoint(double x, double y, double width, double height, double px, double py) {
        return px >= x && px <= x + width &&
                py >= y && py <= y + height;
    }

    public boolean intersects(AnatomyEditorRect other) {
        // Uses strict comparisons, so rectangles that only touch still intersect. For example,
        // this at x=0, w=10 and other at x=10 gives 10 > 10 false, which returns true.
        return !(other.x + other.width < this.x || other.y + other.height < this.y ||
                other.x > this.x + this.width || other.y > this.y + this.height);
    }

    /**
     * 保证最小宽高（默认）
     */
    public void enforceMinSize() {
        enforceMinSize(DEFAULT_MIN_WIDTH, DEFAULT_MIN_HEIGHT);
    }

    /**
     * 保证最小宽高（自定义）
     */
    public void enforceMinSize(double minW, double minH) {
        // Only raises values and never rounds them.
        if (this.width < minW) this.width = minW;
        if (this.height < minH) this.height = minH;
    }

    /**
     * 对齐到整数像素，宽高至少为 1
     */
    public void snapToPixel() {
        // Math.round(double) returns a long that widens back to double; halves round toward
        // positive infinity, so -2.5 becomes -2.
        x = Math.round(x);
        y = Math.round(y);

        width = Math.max(1, Math.round(width));
        height = Math.max(1, Math.round(height));
    }

    /**
     * 基于参考纹理宽高进行边界裁剪和最小尺寸确保
     * - 确保 width/height >= 最小值
     * - 如果 width/height 大于纹理宽/高，则缩小到纹理尺寸
     * - 如果矩形位置超出边界，则移动回纹理内部
     */
    public void clampPositionToTextureBounds(double textureW, double textureH) {
        // Size is capped before position so the later shift stays inside. In a 64-wide texture,
        // x=60, w=10 is shifted to x=54 and keeps its width.
        enforceMinSize();

        if (this.width > textureW) this.width = textureW;
        if (this.height > textureH) this.height = textureH;

        if (this.x + this.width > textureW) {
            this.x = textureW - this.width;
        }
        if (this.y + this.height > textureH) {
            this.y = textureH - this.height;
        }

        if (this.x < 0) this.x = 0;
        if (this.y < 0) this.y = 0;
    }



    /**
     * 基于参考纹理宽高裁剪矩形（超出纹理的部分被裁掉，矩形不整体移动）
     * - 确保 width/height >= 最小值
     * - 超出左/上边界时缩小宽高并把位置设为 0
     * - 超出右/下边界时缩小宽高
     */
    public void clampDimensionsToTextureBounds(double textureW, double textureH) {

        enforceMinSize();

        // Cropping the left edge shrinks the width by the overhang. For example, x=-3, w=10
        // becomes x=0, w=7, and the right-edge check then sees the cropped width.
        if(this.x<0){
            this.width += this.x;
            this.x = 0;
        }

        if(this.y<0){
            this.height += this.y;
            this.y = 0;
        }

        if (this.x + this.width > textureW) {
            this.width = textureW - this.x;
        }
        if (this.y + this.height > textureH) {
            this.height = textureH - this.y;
        }

        // The crops above can drive a size to zero or below; x=70 in a 64-wide texture gives width
        // -6, which is reset here to 1 while x stays 70.
        if(this.width<DEFAULT_MIN_WIDTH){
            this.width = DEFAULT_MIN_WIDTH;
        }
        if(this.height<DEFAULT_MIN_HEIGHT){
            this.height = DEFAULT_MIN_HEIGHT;
        }

    }

    // ===== 肌肉绑定相关 =====
    public BodyRegion getAssignedMuscle() {
        return this.assignedMuscle;
    }

    // ====================== 调整手柄定义 ======================
    @Environment(EnvType.CLIENT)
    public enum Handle { NW, N, NE, E, SE, S, SW, W }
    public static final Handle[] HANDLES = Handle.values();

    /**
     * Works from the coordinates passed in, with midpoints at half the width or height; returns
     * {cx, cy}.
     */
    public double[] getHandleCenterWithCoords(double x, double y, double width, double height, Handle h) {
        // 预分配返回值，避免重复逻辑
        double cx = x;
        double cy = y;
        switch (h) {
            case NW: cx = x; cy = y; break;
            case N:  cx = x + width / 2; cy = y; break;
            case NE: cx = x + width; cy = y; break;
            case E:  cx = x + width; cy = y + height / 2; break;
            case SE: cx = x + width; cy = y + height; break;
            case S:  cx = x + width / 2; cy = y + height; break;
            case SW: cx = x; cy = y + height; break;
            case W:  cx = x; cy = y + height / 2; break;
        }
        return new double[]{cx, cy};
    }

    /**
     * Same mapping as getHandleCenterWithCoords, read from this rectangle's own fields.
     */
    public double[] getSelectedHandleCenter(Handle h) {
        double cx = x;
        double cy = y;
        switch (h) {
            case NW: cx = x; cy = y; break;
            case N:  cx = x + width / 2; cy = y; break;
            case NE: cx = x + width; cy = y; break;
            case E:  cx = x + width; cy = y + height / 2; break;
            case SE: cx = x + width; cy = y + height; break;
            case S:  cx = x + width / 2; cy = y + height; break;
            case SW: cx = x; cy = y + height; break;
            case W:  cx = x; cy = y + height / 2; break;
        }
        return new double[]{cx, cy};
    }

    /**
     * Hits are tested in a square of ±handleRadius in declaration order (NW first), and the first
     * match wins. On a rectangle smaller than the radius, corner handles shadow edge handles.
     * Returns null when no handle is hit.
     */
    public Handle detectHandleAt(double x, double y, double width, double height, double clickX, double clickY, int handleRadius) {
        for (Handle h : Handle.values()) {
            double[] c = getHandleCenterWithCoords(x, y, width, height, h);
            if (Math.abs(clickX - c[0]) <= handleRadius && Math.abs(clickY - c[1]) <= handleRadius) return h;
        }
        return null;
    }

    /**
     * 修改手柄位置并在内部完成校验（裁剪、最小尺寸等）
     * @param h 被拖动的手柄
     * @param deltaX 本次拖动的 dx
     * @param deltaY 本次拖动的 dy
     * @param textureW 纹理宽度（用于边界校验）
     * @param textureH 纹理高度（用于边界校验）
     */
    public void ChangeHandlePosition(Handle h, double deltaX, double deltaY, double textureW, double textureH) {
        // === 根据手柄位置更新尺寸 ===
        // A top or left handle stops at the minimum size, so one long move can't push it past the
        // opposite edge.
        if (h == Handle.NW || h == Handle.W || h == Handle.SW) deltaX = Math.min(deltaX, this.width - DEFAULT_MIN_WIDTH);
        // For example, an N drag of 15 on height 10 is capped to 9, leaving height 1. Right and
        // bottom handles are not capped; an E drag of -15 on width 10 gives -5, which the final
        // clamp resets to 1.
        if (h == Handle.NW || h == Handle.N || h == Handle.NE) deltaY = Math.min(deltaY, this.height - DEFAULT_MIN_HEIGHT);
        switch (h) {
            case NW:
                this.x += deltaX;
                this.y += deltaY;
                this.width -= deltaX;
                this.height -= deltaY;
                break;
            case N:
                this.y += deltaY;
                this.height -= deltaY;
                break;
            case NE:
                this.y += deltaY;
                this.height -= deltaY;
                this.width += deltaX;
                break;
            case E:
                this.width += deltaX;
                break;
            case SE:
                this.width += deltaX;
                this.height += deltaY;
                break;
            case S:
                this.height += deltaY;
                break;
            case SW:
                this.x += deltaX;
                this.width -= deltaX;
                this.height += deltaY;
                break;
            case W:
                this.x += deltaX;
                this.width -= deltaX;
                break;
        }

        // === 内部边界检查与最小尺寸约束 ===
        this.clampDimensionsToTextureBounds(textureW, textureH);
    }

    @Override
    public String toString() {
        // Prints the raw doubles, so whole pixels appear as, for example, x=2.0.
        return "EditorRect{x=" + x + ", y=" + y + ", w=" + width + ", h=" + height + "}";
    }
}

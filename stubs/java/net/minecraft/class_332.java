// Stand-in for Minecraft's DrawContext (intermediary class_332): paints onto a java.awt image through the
// joml transform stack and a scissor stack, and records every text drawn (with its coloured segments).
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    private static final Map<String, BufferedImage> TEXTURES = new HashMap<>();
    private static Font font = new Font(Font.MONOSPACED, Font.PLAIN, 9);
    private final BufferedImage image;
    private final Graphics2D g;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    /**
     * Stub only: each text drawn inside the clip is recorded here as its quoted string with colour
     * marks, its transformed position and its colour, while the game keeps no such list.
     */
    public final List<String> texts = new ArrayList<>();

    public class_332(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    private Graphics2D gfx() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peek());
        Matrix3x2f m = matrices;
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m20(), m.m21()));
        return g;
    }

    private Rectangle transformed(int x1, int y1, int x2, int y2) {
        Vector2f a = matrices.transformPosition(x1, y1, new Vector2f());
        Vector2f b = matrices.transformPosition(x2, y2, new Vector2f());
        int l = Math.round(Math.min(a.x, b.x)), t = Math.round(Math.min(a.y, b.y));
        return new Rectangle(l, t, Math.round(Math.max(a.x, b.x)) - l, Math.round(Math.max(a.y, b.y)) - t);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        gfx().setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
        gfx().setPaint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle r = transformed(x1, y1, x2, y2);
        Rectangle top = scissors.peek();
        if (top != null) r = r.intersection(top);
        if (r.isEmpty()) r = new Rectangle(r.x, r.y, 0, 0);
        scissors.push(r);
    }

    public void method_44380() {
        scissors.pop();
    }

    public boolean method_58135(int x, int y) {
        Rectangle top = scissors.peek();
        return top == null || top.contains(x, y);
    }

    public void method_27535(class_327 f, class_2561 text, int x, int y, int color) {
        method_51430(f, text.method_30937(), x, y, color, true);
    }

    public void method_25303(class_327 f, String s, int x, int y, int color) {
        method_51433(f, s, x, y, color, true);
    }

    public void method_51433(class_327 f, String s, int x, int y, int color, boolean shadow) {
        if (s != null) method_51430(f, class_5481.of(s), x, y, color, shadow);
    }

    // Empty text and text with alpha 0 are skipped, as in the game. Shadow: a quarter-bright copy one pixel down-right.
    public void method_51430(class_327 f, class_5481 text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0 || text.string().isEmpty()) return;
        int width = f.method_1727(text.string());
        Rectangle box = transformed(x, y, x + Math.max(width, 1), y + f.field_2000);
        Rectangle clip = scissors.isEmpty() ? new Rectangle(image.getWidth(), image.getHeight())
                : scissors.peek().intersection(new Rectangle(image.getWidth(), image.getHeight()));
        if (box.intersects(clip)) {
            StringBuilder sb = new StringBuilder();
            boolean marked = false;
            for (class_5481.Seg s : text.segs()) {
                if (s.rgb() >= 0) sb.append(String.format("[#%06X]", s.rgb()));
                else if (marked) sb.append("[/]");
                marked = s.rgb() >= 0;
                sb.append(s.text());
            }
            if (marked) sb.append("[/]");
            String c = (color >>> 24) == 0xFF ? String.format("#%06X", color & 0xFFFFFF) : String.format("#%08X", color);
            texts.add(String.format("\"%s\" %d %d %s", sb, box.x, box.y, c));
        }
        if (shadow) glyphs(text, x + 1, y + 1, color, true);
        glyphs(text, x, y, color, false);
    }

    private void glyphs(class_5481 text, int x, int y, int color, boolean shadow) {
        if (font == null) return;
        try {
            gfx().setFont(font);
            for (class_5481.Seg s : text.segs()) {
                int c = s.rgb() >= 0 ? (color & 0xFF000000) | s.rgb() : color;
                if (shadow) c = (c & 0xFF000000) | ((c & 0xFCFCFC) >> 2);
                g.setColor(new Color(c, true));
                for (int i = 0; i < s.text().length(); i = s.text().offsetByCodePoints(i, 1)) {
                    // Characters are painted with an AWT monospaced font at a fixed 6 px step, not
                    // with the game's own glyphs and widths.
                    g.drawString(Character.toString(s.text().codePointAt(i)), x, y + 8);
                    x += 6;
                }
            }
        } catch (Throwable e) {
            font = null; // no usable AWT font here: texts are still recorded, just not painted
        }
    }

    /**
     * The pipeline argument is ignored here, while the game renders through it.
     */
    public void method_25290(class_10799.RenderPipeline p, class_2960 tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        method_25291(p, tex, x, y, u, v, w, h, texW, texH, -1);
    }

    // Samples the region (u, v, w, h) of a texW x texH texture, wrapping around like the game's repeat sampler.
    public void method_25291(class_10799.RenderPipeline p, class_2960 tex, int x, int y, float u, float v, int w, int h, int texW, int texH, int tint) {
        if (w <= 0 || h <= 0) return;
        BufferedImage src = texture(tex);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                // A texture that can't be loaded gives one flat colour here, instead of the game's
                // checkered missing-texture pattern.
                int c = 0xFFF800F8;
                if (src != null) {
                    int sx = Math.floorMod((int) Math.floor((u + i + 0.5f) * src.getWidth() / texW), src.getWidth());
                    int sy = Math.floorMod((int) Math.floor((v + j + 0.5f) * src.getHeight() / texH), src.getHeight());
                    c = src.getRGB(sx, sy);
                }
                int r = 0;
                for (int s = 0; s < 32; s += 8) r |= (((c >>> s) & 0xFF) * ((tint >>> s) & 0xFF) / 255) << s;
                out.setRGB(i, j, r);
            }
        }
        gfx().drawImage(out, x, y, null);
    }

    private static BufferedImage texture(class_2960 id) {
        String s = id.toString();
        return TEXTURES.computeIfAbsent(s, k -> {
            int i = k.indexOf(':');
            try (InputStream in = class_332.class.getClassLoader().getResourceAsStream("assets/" + k.substring(0, i) + "/" + k.substring(i + 1))) {
                return in == null ? null : ImageIO.read(in);
            } catch (Exception e) {
                return null;
            }
        });
    }

    public void dispose() {
        g.dispose();
    }
}

// Stand-in input and inspection for the GUI: the input lines that play the player's mouse and keyboard on the
// open screen (options, screen, click, drag, scroll, type, key, shot, clipboard). Before a mouse event the
// pointer moves there and a frame is rendered, as the game renders between the player's inputs.
package net.minecraft.client.gui;

import java.io.File;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_7528;
import net.minecraft.class_7842;
import net.minecraft.class_9017;

public final class GuiCommands {
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("ENTER", 257), Map.entry("ESCAPE", 256),
            Map.entry("BACKSPACE", 259), Map.entry("DELETE", 261), Map.entry("TAB", 258), Map.entry("RIGHT", 262),
            Map.entry("LEFT", 263), Map.entry("DOWN", 264), Map.entry("UP", 265), Map.entry("HOME", 268),
            Map.entry("END", 269), Map.entry("SPACE", 32));

    public static boolean run(String line) {
        String[] p = line.stripLeading().split("\\s+", 2);
        String arg = p.length > 1 ? p[1] : "";
        class_310 c = class_310.method_1551();
        class_437 s = c.field_1755;
        switch (p[0]) {
            case "options" -> c.method_1507(new class_429(null));
            case "clipboard" -> System.out.println(c.field_1774.method_1460());
            case "shot" -> shot(c, arg.strip());
            case "screen" -> dump(c);
            case "click", "drag", "scroll", "type", "key" -> {
                if (s == null) System.out.println("no screen open");
                else input(c, s, p[0], arg);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private static void input(class_310 c, class_437 s, String cmd, String arg) {
        String[] a = arg.strip().split("\\s+");
        switch (cmd) {
            case "click" -> {
                double x, y;
                if (a.length == 2 && a[0].matches("-?\\d+(\\.\\d+)?") && a[1].matches("-?\\d+(\\.\\d+)?")) {
                    x = Double.parseDouble(a[0]);
                    y = Double.parseDouble(a[1]);
                } else {
                    class_339 w = find(s, arg.strip());
                    if (w == null) {
                        System.out.println("no widget \"" + arg.strip() + "\"");
                        return;
                    }
                    x = w.method_46426() + w.method_25368() / 2;
                    y = w.method_46427() + w.method_25364() / 2;
                }
                moveTo(c, x, y);
                s.method_25402(new class_11909(x, y, 0), false);
                release(c, x, y);
            }
            case "drag" -> {
                double x1 = Double.parseDouble(a[0]), y1 = Double.parseDouble(a[1]), x2 = Double.parseDouble(a[2]), y2 = Double.parseDouble(a[3]);
                moveTo(c, x1, y1);
                s.method_25402(new class_11909(x1, y1, 0), false);
                int n = (int) Math.max(1, Math.ceil(Math.hypot(x2 - x1, y2 - y1) / 2));
                double px = x1, py = y1;
                for (int i = 1; i <= n; i++) {
                    double x = x1 + (x2 - x1) * i / n, y = y1 + (y2 - y1) * i / n;
                    c.mouseX = x;
                    c.mouseY = y;
                    if (c.field_1755 != null) c.field_1755.method_25403(new class_11909(x, y, 0), x - px, y - py);
                    px = x;
                    py = y;
                }
                release(c, x2, y2);
            }
            case "scroll" -> {
                double x = Double.parseDouble(a[0]), y = Double.parseDouble(a[1]);
                moveTo(c, x, y);
                s.method_25401(x, y, 0, Double.parseDouble(a[2]));
            }
            // Typing sends only character events with no key presses, and the key command below
            // sends only a key press with no character event and no release, whereas a real
            // keyboard delivers both for a printable key; so "key a" puts nothing into a text
            // field, and text has to come from "type".
            case "type" -> arg.codePoints().forEach(cp -> {
                if (c.field_1755 != null) c.field_1755.method_25400(new class_11905(cp));
            });
            default -> {
                int mods = 0;
                String k = arg.strip();
                for (int i; (i = k.indexOf('+')) > 0 && k.length() > i + 1; k = k.substring(i + 1)) {
                    String m = k.substring(0, i).toLowerCase();
                    mods |= m.equals("shift") ? 1 : m.equals("ctrl") ? 2 : m.equals("alt") ? 4 : 0;
                }
                Integer code = KEYS.get(k.toUpperCase());
                if (code == null && k.length() == 1) code = (int) Character.toUpperCase(k.charAt(0));
                if (code == null) System.out.println("unknown key " + k);
                else s.method_25404(new class_11908(code, mods));
            }
        }
    }

    private static void release(class_310 c, double x, double y) {
        if (c.field_1755 != null) c.field_1755.method_25406(new class_11909(x, y, 0));
    }

    private static void moveTo(class_310 c, double x, double y) {
        c.mouseX = x;
        c.mouseY = y;
        c.render();
    }

    private static class_339 find(class_364 parent, String label) {
        if (!(parent instanceof class_4069 p)) return null;
        for (class_364 e : List.copyOf(p.method_25396())) {
            if (e instanceof class_339 w && w.field_22764 && w.method_25369() != null && w.method_25369().getString().equals(label)) return w;
            class_339 inner = find(e, label);
            if (inner != null) return inner;
        }
        return null;
    }

    private static void shot(class_310 c, String file) {
        c.render();
        try {
            ImageIO.write(c.frame, "png", new File(file));
            System.out.println("saved " + file);
        } catch (Exception e) {
            System.out.println("cannot save " + file + ": " + e);
        }
    }

    private static void dump(class_310 c) {
        class_437 s = c.field_1755;
        if (s == null) {
            System.out.println("screen: none");
            return;
        }
        c.render();
        System.out.println("screen: " + s.getClass().getSimpleName() + " \"" + s.method_25440().getString() + "\"");
        widgets(s, "  ");
        System.out.println("texts:");
        for (String t : c.texts) System.out.println("  " + t);
    }

    private static void widgets(class_4069 parent, String indent) {
        for (class_364 e : List.copyOf(parent.method_25396())) {
            if (e instanceof class_339 w) {
                String k = w instanceof class_4185 ? "Button" : w instanceof class_342 ? "TextField" : w instanceof class_357 ? "Slider"
                        : w instanceof class_7842 ? "Label" : w instanceof class_4265 ? "List" : w instanceof class_9017 ? "Container"
                        : w instanceof class_7528 ? "Scrollable" : "Widget";
                StringBuilder sb = new StringBuilder(indent).append(kind(w, k)).append(" \"")
                        .append(w.method_25369() == null ? "" : w.method_25369().getString()).append('"');
                if (w instanceof class_342 t) sb.append(" text=\"").append(t.method_1882()).append('"');
                sb.append(' ').append(w.method_46426()).append(' ').append(w.method_46427()).append(' ')
                        .append(w.method_25368()).append(' ').append(w.method_25364())
                        .append(w.field_22763 ? " active" : " inactive").append(w.field_22764 ? " visible" : " hidden");
                if (w.method_25370()) sb.append(" focused");
                System.out.println(sb);
            } else if (e instanceof class_4265.class_4266<?> r) {
                System.out.println(indent + "Entry " + r.method_46426() + " " + r.method_46427() + " " + r.method_25368() + " " + r.method_25364());
            } else {
                System.out.println(indent + e.getClass().getName());
            }
            if (e instanceof class_4069 p) widgets(p, indent + "  ");
        }
    }

    private static String kind(Object o, String base) {
        Class<?> k = o.getClass();
        return k.getName().startsWith("net.minecraft.") || k.getSimpleName().isEmpty() ? base : base + "(" + k.getSimpleName() + ")";
    }
}

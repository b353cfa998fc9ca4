// Stand-in for Minecraft's TextRenderer (intermediary class_327): a fixed 6 px per character, 9 px line font.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String s) {
        return s == null ? 0 : s.codePointCount(0, s.length()) * 6;
    }

    public int method_27525(class_2561 t) {
        return method_1727(t.getString());
    }

    public String method_27523(String s, int width) {
        int n = Math.max(0, width / 6);
        return s.codePointCount(0, s.length()) <= n ? s : s.substring(0, s.offsetByCodePoints(0, n));
    }
}

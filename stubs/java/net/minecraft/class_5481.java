// Stand-in for Minecraft's OrderedText (intermediary class_5481): text segments with their colour (-1: none).
package net.minecraft;

import java.util.List;

public record class_5481(List<Seg> segs) {
    public record Seg(String text, int rgb) {}

    public static class_5481 of(String s) {
        return new class_5481(List.of(new Seg(s, -1)));
    }

    public String string() {
        StringBuilder sb = new StringBuilder();
        for (Seg s : segs) sb.append(s.text);
        return sb.toString();
    }
}

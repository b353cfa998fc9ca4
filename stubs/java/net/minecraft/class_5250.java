// Stand-in for Minecraft's MutableText (intermediary class_5250): literal text with a colour and siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String text;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String text) {
        this.text = text;
    }

    public class_5250 method_10852(class_2561 t) {
        siblings.add(t);
        return this;
    }

    public class_5250 method_27696(class_2583 s) {
        // Only a style with a colour is taken, and it replaces the whole style, whereas the game's
        // mutable text merges the given style into its own.
        if (s.color != null) style = s;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (class_2561 t : siblings) sb.append(t.getString());
        return sb.toString();
    }

    @Override
    public class_5481 method_30937() {
        List<class_5481.Seg> segs = new ArrayList<>();
        collect(segs, -1);
        return new class_5481(segs);
    }

    private void collect(List<class_5481.Seg> out, int inherited) {
        int c = style.color != null ? style.color.rgb() : inherited;
        if (!text.isEmpty()) out.add(new class_5481.Seg(text, c));
        for (class_2561 t : siblings) {
            if (t instanceof class_5250 m) m.collect(out, c);
            else out.add(new class_5481.Seg(t.getString(), c));
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}

// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): one line of editable text with cursor,
// selection, clipboard keys, placeholder, change listener and display formatters. Edits only while focused.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_342 extends class_339 {
    public interface Formatter {
        class_5481 format(String visible, int firstIndex);
    }

    private final class_327 font;
    private final List<Formatter> formatters = new ArrayList<>();
    private String text = "";
    /**
     * The game's default limit is 32 characters, but this stub allows 256.
     */
    private int maxLength = 256;
    private int cursor, selection, first;
    private Consumer<String> listener;
    private class_2561 placeholder;

    public class_342(class_327 font, int x, int y, int w, int h, class_2561 message) {
        super(x, y, w, h, message);
        this.font = font;
    }

    public String method_1882() {
        return text;
    }

    public void method_1852(String s) {
        text = s.length() > maxLength ? s.substring(0, maxLength) : s;
        cursor = selection = text.length();
        changed();
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_73210(Formatter formatter) {
        formatters.add(formatter);
    }

    private void changed() {
        if (listener != null) listener.accept(text);
    }

    private boolean editing() {
        return field_22764 && method_25370();
    }

    private String selected() {
        return text.substring(Math.min(cursor, selection), Math.max(cursor, selection));
    }

    public void write(String s) {
        int a = Math.min(cursor, selection), b = Math.max(cursor, selection);
        StringBuilder sb = new StringBuilder();
        s.codePoints().filter(c -> new class_11905(c).method_74227()).forEach(sb::appendCodePoint);
        String add = sb.toString();
        int room = maxLength - text.length() + (b - a);
        if (add.length() > room) add = add.substring(0, Math.max(0, room));
        text = text.substring(0, a) + add + text.substring(b);
        cursor = selection = a + add.length();
        changed();
    }

    private void erase(int offset) {
        if (cursor == selection) cursor = class_3532.method_15340(cursor + offset, 0, text.length());
        write("");
    }

    private void move(int to, boolean extend) {
        cursor = class_3532.method_15340(to, 0, text.length());
        if (!extend) selection = cursor;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        if (!editing() || !input.method_74227()) return false;
        write(input.method_74226());
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (!editing()) return false;
        class_309 clip = class_310.method_1551().field_1774;
        boolean shift = input.method_74239();
        if (input.method_75377() && input.comp_4795() == 65) {
            cursor = text.length();
            selection = 0;
        } else if (input.method_74242()) {
            clip.method_1455(selected());
        } else if (input.method_74243()) {
            write(clip.method_1460());
        } else if (input.method_74244()) {
            clip.method_1455(selected());
            write("");
        } else {
            // Control is ignored here: with it held, the game erases and moves by whole words, but
            // here these keys always work one character at a time.
            switch (input.comp_4795()) {
                case 259 -> erase(-1);
                case 261 -> erase(1);
                case 263 -> move(cursor - 1, shift);
                case 262 -> move(cursor + 1, shift);
                case 268 -> move(0, shift);
                case 269 -> move(text.length(), shift);
                default -> {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        String visible = font.method_27523(text.substring(first), field_22758 - 8);
        int at = (int) Math.floor(click.comp_4798()) - (method_46426() + 4);
        // The cursor always jumps here, while the game extends the selection on a shift-click.
        move(first + font.method_27523(visible, Math.max(0, at + 3)).length(), false);
    }

    @Override
    public void method_25354(class_1144 sounds) {
    }

    @Override
    protected void method_48579(class_332 c, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), inner = field_22758 - 8;
        // These are filled rectangles here, while the game draws the field from sprites.
        c.method_25294(x, y, x + field_22758, y + field_22759, faded(method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0));
        c.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, faded(0xFF000000));
        first = Math.min(first, Math.min(cursor, text.length()));
        while (font.method_1727(text.substring(first, cursor)) > inner) first++;
        String visible = font.method_27523(text.substring(first), inner);
        int tx = x + 4, ty = y + (field_22759 - 8) / 2;
        class_5481 shown = null;
        for (Formatter f : formatters) if ((shown = f.format(visible, first)) != null) break;
        if (shown == null) shown = class_5481.of(visible);
        c.method_44379(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1);
        if (cursor != selection) {
            int a = Math.max(Math.min(cursor, selection), first) - first, b = Math.min(Math.max(cursor, selection) - first, visible.length());
            // The selection is translucent blue here, while the game inverts the colours under it.
            if (b > a) c.method_25294(tx + font.method_1727(visible.substring(0, a)), ty - 1, tx + font.method_1727(visible.substring(0, b)), ty + 10, faded(0x800000FF));
        }
        if (!text.isEmpty() || placeholder == null || method_25370()) c.method_51430(font, shown, tx, ty, faded(field_22763 ? 0xFFE0E0E0 : 0xFF707070), true);
        else c.method_27535(font, placeholder, tx, ty, faded(0xFF707070));
        // The cursor is a steady bar here, while the game's cursor blinks.
        if (editing()) {
            int cx = tx + font.method_1727(text.substring(first, cursor));
            c.method_25294(cx, ty - 1, cx + 1, ty + 10, faded(0xFFD0D0D0));
        }
        c.method_44380();
    }

    /**
     * There is no narration here, while the game narrates the text as an edit box.
     */
    @Override
    protected void method_47399(class_6382 builder) {
    }
}

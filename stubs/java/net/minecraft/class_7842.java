// Stand-in for Minecraft's TextWidget (intermediary class_7842): a centred label that takes no input.
package net.minecraft;

public class class_7842 extends class_339 {
    private final class_327 font;

    public class_7842(class_2561 text, class_327 font) {
        this(0, 0, font.method_27525(text), font.field_2000, text, font);
    }

    public class_7842(int x, int y, int w, int h, class_2561 text, class_327 font) {
        super(x, y, w, h, text);
        this.font = font;
        this.field_22763 = false;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_5481 t = method_25369().method_30937();
        // The text is drawn in full even when it is wider than the widget, whereas the game's
        // TextWidget trims overlong text.
        int tx = method_46426() + (field_22758 - font.method_1727(t.string())) / 2;
        context.method_51430(font, t, tx, method_46427() + (field_22759 - font.field_2000 + 1) / 2, faded(0xFFFFFFFF), true);
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}

// Stand-in for Minecraft's ThreePartsLayoutWidget (intermediary class_8132): header, body and footer of a screen.
// Header and footer elements are centred in their bands; the body is centred across and starts 30 px below the
// header, moved up if it would run into the footer (as the game does).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_8132 {
    private final class_437 screen;
    private final int headerHeight, footerHeight;
    private final List<class_8021> header = new ArrayList<>(), body = new ArrayList<>(), footer = new ArrayList<>();

    public class_8132(class_437 screen) {
        this(screen, 33, 33);
    }

    public class_8132(class_437 screen, int headerHeight, int footerHeight) {
        this.screen = screen;
        this.headerHeight = headerHeight;
        this.footerHeight = footerHeight;
    }

    public <T extends class_8021> T method_48992(T e) {
        header.add(e);
        return e;
    }

    public <T extends class_8021> T method_48999(T e) {
        body.add(e);
        return e;
    }

    public <T extends class_8021> T method_48996(T e) {
        footer.add(e);
        return e;
    }

    public void method_57726(class_2561 title, class_327 font) {
        header.add(new class_7842(title, font));
    }

    public int method_48998() {
        return headerHeight;
    }

    public int method_57727() {
        return screen.field_22790 - headerHeight - footerHeight;
    }

    public void method_48206(Consumer<class_339> visitor) {
        for (List<class_8021> part : List.of(header, body, footer)) for (class_8021 e : part) e.method_48206(visitor);
    }

    public void method_48222() {
        int w = screen.field_22789, h = screen.field_22790;
        for (class_8021 e : header) center(e, 0, headerHeight);
        for (class_8021 e : footer) center(e, h - footerHeight, footerHeight);
        for (class_8021 e : body) {
            class_8021.Layout.refresh(e);
            e.method_48229((w - e.method_25368()) / 2, Math.min(headerHeight + 30, h - footerHeight - e.method_25364()));
        }
    }

    private void center(class_8021 e, int top, int band) {
        class_8021.Layout.refresh(e);
        e.method_48229((screen.field_22789 - e.method_25368()) / 2, top + (band - e.method_25364()) / 2);
    }
}

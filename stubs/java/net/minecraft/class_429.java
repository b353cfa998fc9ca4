// Stand-in for Minecraft's OptionsScreen (intermediary class_429): the layout OptionScreenMixin injects into.
// method_25426 keeps the game's locals (two class_8667, the class_7845 grid, its class_7939 adder) live at the
// call to class_8132.method_48999; the option buttons themselves do nothing here.
package net.minecraft;

public class class_429 extends class_437 {
    private final class_437 parent;
    private final class_8132 layout = new class_8132(this, 61, 33);

    public class_429(class_437 parent) {
        super(class_2561.method_43470("Options"));
        this.parent = parent;
    }

    private static class_4185 option(String label) {
        return class_4185.method_46430(class_2561.method_43470(label), b -> {}).method_46431();
    }

    // Kept out of method_25426 so no other local sits beside the four the mixin captures.
    private static void addOptions(class_7845.class_7939 adder) {
        for (String s : new String[] {"Skin Customization...", "Music & Sounds...", "Video Settings...", "Controls...",
                "Language...", "Chat Settings...", "Resource Packs...", "Accessibility Settings...", "Telemetry Data...",
                "Credits & Attribution"}) {
            adder.method_47612(option(s));
        }
    }

    @Override
    protected void method_25426() {
        class_8667 header = layout.method_48992(class_8667.method_52742().method_52735(8));
        header.method_52738(new class_7842(field_22785, field_22793), class_7847::method_46467);
        class_8667 row = header.method_52736(class_8667.method_52741().method_52735(8));
        row.method_52736(option("FOV..."));
        row.method_52736(option("Online..."));
        class_7845 grid = new class_7845();
        grid.method_46458().method_46477(4).method_46475(4).method_46467();
        class_7845.class_7939 adder = grid.method_47610(2);
        addOptions(adder);
        layout.method_48999(grid);
        layout.method_48996(class_4185.method_46430(class_5244.field_24334, b -> method_25419()).method_46432(200).method_46431());
        layout.method_48206(this::method_37063);
        method_48640();
    }

    @Override
    protected void method_48640() {
        layout.method_48222();
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}

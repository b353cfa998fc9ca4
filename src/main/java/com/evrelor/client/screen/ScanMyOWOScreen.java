/*
 * Shows MyOWO devices found by a scan and lets the user click one to copy its text to the
 * clipboard. The header holds the title and a button that asks CSharpCommunication to start
 * scanning. Closing the screen sends a stop message. Results come in through the static addItem
 * and removeAllItems, so the list is shared by every instance and outlives the screen. The inner
 * DeviceListWidget draws the items at double size and records each row's screen-space rectangle on
 * every render, and its click handler maps a hit back to the item by index. A green "Copied!"
 * message then fades out over COPIED_TICKS_MAX rendered frames.
 */
package com.evrelor.client.screen;

import com.evrelor.client.CSharp.CSharpCommunication;
import com.evrelor.client.Tools.Rect;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_6382;
import net.minecraft.class_7528;
import net.minecraft.class_7842;
import net.minecraft.class_7847;
import net.minecraft.class_8132;
import net.minecraft.class_8667;

import org.joml.Matrix3x2f;

@Environment(EnvType.CLIENT)
public class ScanMyOWOScreen extends class_437 {
    public final class_437 parent;
    private final class_8132 layout = new class_8132(this);
    /**
     * Static, so entries stay after the screen closes and are removed only by removeAllItems.
     */
    private static final List<String> items = new ArrayList<>();
    /**
     * Decremented once per rendered frame, not per game tick, so how long the fade lasts depends
     * on the frame rate.
     */
    private int copiedTicks = 0;
    private static final int COPIED_TICKS_MAX = 40;
    public final float textScale = 2F;

    public ScanMyOWOScreen(class_2561 title, class_437 parent) {
        super(title);
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        class_8667 headerLayout = layout.method_48992(class_8667.method_52741().method_52735(8));

        headerLayout.method_52738(new class_7842(this.field_22785, this.field_22793), class_7847::method_46467);

        headerLayout.method_52738(
                class_4185.method_46430(
                        class_2561.method_43470("Scan for MyOWO"),
                        button -> CSharpCommunication.sendStartScanMessage()
                ).method_46432(200).method_46431(),
                class_7847::method_46467
        );

        // The list height leaves 80 pixels of the screen for the header and footer.
        DeviceListWidget listWidget = new DeviceListWidget(0, 0, 310, this.field_22790 - 80);
        layout.method_48999(listWidget);

        layout.method_48996(
                class_4185.method_46430(class_5244.field_24334, button -> method_25419())
                        .method_46432(200).method_46431()
        );

        layout.method_48206(child -> method_37063(child));
        method_48640();
    }

    @Override
    protected void method_48640() {
        layout.method_48222();
    }

    @Override
    public void method_25419() {
        // Stops the scan before returning to the parent, so scanning runs only while this screen
        // is open.
        CSharpCommunication.sendStopScanMessage();
        field_22787.method_1507(parent);
    }


    public static void addItem(String text) {
        // Null is ignored, and duplicates are dropped by string equality, so repeated reports of
        // the same device show up once.
        if (text != null && !items.contains(text)) {
            items.add(text);
        }
    }

    public static void removeAllItems() {
        items.clear();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        if (copiedTicks > 0) {
            // Opacity falls linearly with the remaining count. At 20 of 40, alpha is 0.5, a is
            // 127, and the color becomes 0x7F00FF00.
            float alpha = (float) copiedTicks / COPIED_TICKS_MAX;
            int a = (int) (alpha * 255);
            int color = (a << 24) | 0x00FF00; // Green with fading alpha

            class_2561 text = class_2561.method_43470("Copied!");
            context.method_27535(this.field_22793, text,
                    this.field_22789 / 2 - this.field_22793.method_27525(text) / 2,
                    this.field_22790 - 60, color);
            copiedTicks--;
        }
    }

    @Environment(EnvType.CLIENT)
    private class DeviceListWidget extends class_7528 {
        private final List<Rect> itemBounds = new ArrayList<>();

        public DeviceListWidget(int x, int y, int width, int height) {
            super(x, y, width, height, class_2561.method_43470("OWO Devices"));
        }

        @Override
        protected int method_44395() {
            int padding = 5;
            int lineHeight = (int)(ScanMyOWOScreen.this.field_22787.field_1772.field_2000 * textScale);
            // Each row takes the scaled font height plus 8, plus 5 pixels of padding at the top
            // and bottom. With a font height of 9 and a scale of 2, three items need 10 + 3 × 26 =
            // 88 pixels.
            return padding * 2 + items.size() * (lineHeight + 8);
        }

        @Override
        protected double method_44393() {
            return ScanMyOWOScreen.this.field_22787.field_1772.field_2000 + 2;
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            // A translucent fill first, then four 1-pixel edges form the outline.
            context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), 0x33000000);

            int outlineColor = 0xFFAAAAAA;
            context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + 1, outlineColor);
            context.method_25294(this.method_46426(), this.method_46427() + this.method_25364() - 1, this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), outlineColor);
            context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + 1, this.method_46427() + this.method_25364(), outlineColor);
            context.method_25294(this.method_46426() + this.method_25368() - 1, this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), outlineColor);

            // Clipping to the widget bounds keeps scrolled-off rows from drawing outside the box.
            // The scrollbar is drawn afterwards, outside the clip.
            context.method_44379(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364());
            this.renderContents(context, mouseX, mouseY, delta);
            context.method_44380();
            this.method_44396(context, mouseX, mouseY);
        }

        protected void renderContents(class_332 context, int mouseX, int mouseY, float delta) {
            itemBounds.clear();
            int padding = 5;
            int drawX = this.method_46426() + padding;
            // Subtracting the scroll amount moves rows up as the list scrolls.
            int drawY = this.method_46427() + padding - (int)this.method_44387();

            // Store current matrix and apply text scaling
            Matrix3x2f matrixBackup = new Matrix3x2f(context.method_51448());
            // Because of the scale, draw positions are divided by textScale below, while widths,
            // heights and bounds stay in unscaled screen pixels for hit testing.
            context.method_51448().scale(textScale, textScale);

            for (String s : items) {
                int scaledFontHeight = (int)(ScanMyOWOScreen.this.field_22787.field_1772.field_2000 * textScale);
                int textWidth = (int)(ScanMyOWOScreen.this.field_22787.field_1772.method_1727(s) * textScale);

                // Hover is tested in screen space. For example, a row at drawX 100 is drawn at x
                // 50 in the scaled space but covers x 100 to 100 + textWidth on screen.
                boolean hovered = (mouseX >= drawX && mouseX < drawX + textWidth && mouseY >= drawY && mouseY < drawY + scaledFontHeight);
                int color = hovered ? 0xFFFFAA00 : 0xFFFFFFFF;

                // Draw the text at a scaled position.
                context.method_27535(ScanMyOWOScreen.this.field_22787.field_1772, class_2561.method_43470(s), (int)(drawX / textScale), (int)(drawY / textScale), color);

                // Unscale and store the bounds for clicking.
                itemBounds.add(new Rect(drawX, drawY, textWidth, scaledFontHeight));
                // This step has to match the per-item height in method_44395, or the scroll range
                // would not fit the content.
                drawY += scaledFontHeight + 8;
            }

            // Restore the original matrix after drawing all items.
            context.method_51448().set(matrixBackup);
        }

        @Override
        public boolean method_25402(class_11909 click, boolean doubled) {
            int mx = (int)click.comp_4798();
            int my = (int)click.comp_4799();

            // The scrollbar gets the click first, so dragging it never copies an item.
            if (this.method_65505(click)) return true;

            if (mx >= this.method_46426() && mx < this.method_46426() + this.method_25368() && my >= this.method_46427() && my < this.method_46427() + this.method_25364()) {
                // Index i in itemBounds corresponds to index i in items because the bounds are
                // rebuilt in list order on each render.
                for (int i = 0; i < itemBounds.size(); i++) {
                    if (itemBounds.get(i).contains(mx, my)) {
                        String toCopy = items.get(i);
                        // Copying also restarts the fade counter and plays a click sound, and
                        // returning true stops the click from reaching other widgets.
                        ScanMyOWOScreen.this.field_22787.field_1774.method_1455(toCopy);
                        ScanMyOWOScreen.this.copiedTicks = ScanMyOWOScreen.COPIED_TICKS_MAX;
                        ScanMyOWOScreen.this.field_22787.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
                        return true;
                    }
                }
            }
            return super.method_25402(click, doubled);
        }

        @Override
        protected void method_47399(class_6382 builder) {}
    }
}

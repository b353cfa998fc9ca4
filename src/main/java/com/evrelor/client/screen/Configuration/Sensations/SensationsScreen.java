/*
 * Shows the sensation library as a searchable, scrollable list of rows, each with a name label, an
 * intensity slider, and edit and delete buttons, under a bar of four controls for adding,
 * searching and presets. On init the library is loaded, and seeded from damage-type ids if it is
 * empty. rebuildRowWidgets then filters items by the search text into filtered_items and recreates
 * four index-aligned widget lists, one entry per filtered row. Every render calls
 * repositionWidgets, which eases the scroll offset toward scrollTarget, lays the rows out under it
 * and disables rows outside the frame, while the anonymous container routes clicks, drags and
 * releases to those row widgets. Slider changes are written straight to SensationManager, and
 * closing saves and compiles the library before reopening parent.
 */
package com.evrelor.client.screen.Configuration.Sensations;

import com.evrelor.OWOIntegration;
import com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment.Logic.SensationManager;
import com.evrelor.client.screen.Configuration.Sensations.Editor.EditSensationScreen;
import com.evrelor.client.screen.Configuration.Sensations.Tools.GetAllDamageTypes;
import com.evrelor.client.screen.Configuration.Sensations.Tools.Sensation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6382;
import net.minecraft.class_7842;
import net.minecraft.class_9017;

@Environment(EnvType.CLIENT)
public class SensationsScreen extends class_437 {

    /**
     * Reopened by method_25419 when this screen closes, and the presets and edit screens get this
     * screen as their parent.
     */
    public class_437 parent;
    private final class_310 client = class_310.method_1551();
    /**
     * Full, unfiltered list; it survives re-inits, because init only loads the library while this
     * list is empty.
     */
    private final List<Sensation> items = new ArrayList<>();
    /**
     * The four widget lists run in parallel: index i of each belongs to filtered_items.get(i), and
     * repositionWidgets depends on that alignment.
     */
    private final List<IntensitySlider> sliders = new ArrayList<>();
    private final List<class_4185> editButtons = new ArrayList<>();
    private final List<class_4185> deleteButtons = new ArrayList<>();
    private final List<class_7842> labels = new ArrayList<>();
    private class_342 searchbox;
    /**
     * Kept outside the text box so a rebuild or re-init applies the same filter; the box's change
     * listener updates it.
     */
    private String searchbox_text = "";
    private final List<Sensation> filtered_items = new ArrayList<>();
    /**
     * Static, so the position carries across instances; the edit button and method_25419 write it,
     * and init reads it back.
     */
    private static double savedScrollY = 0.0;
    private class_9017 listContainer;
    private static final int ROW_HEIGHT = 20;
    private static final int GAP = 4;
    private static final int BUTTON_W = 20;
    /**
     * Offset the layout actually uses, eased toward scrollTarget; the wheel handler and the clamps
     * move only scrollTarget.
     */
    private double smoothScrollOffset = 0.0;
    private double scrollTarget = 0.0;
    /**
     * Share of the remaining distance covered per repositionWidgets call; easing from 0 toward 96
     * gives 48, 72, 84 and so on.
     */
    private static final double SMOOTH_FACTOR = 0.5;

    public SensationsScreen(class_2561 title, class_437 parent) {
        super(title);
        this.parent = parent;
    }

    /**
     * Builds the top bar and the list container, loads the library on first use, then restores the
     * saved scroll and creates the rows; rebuildRowWidgets must run after the container exists
     * because row layout reads its size.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        int top = 2;
        int controlHeight = ROW_HEIGHT;
        int left = 5;
        int right = this.field_22789 - 5;
        int sections = 4;
        int interGap = 5;
        int totalWidth = right - left;
        int totalGapWidth = interGap * (sections - 1);
        int available = Math.max(0, totalWidth - totalGapWidth);
        int baseWidth = sections > 0 ? available / sections : 0;
        int remainder = sections > 0 ? available % sections : 0;
        int[] widths = new int[sections];
        int[] xs = new int[sections];
        int curX = left;
        // Splits the width into four sections with 5 px gaps, giving leftover pixels one each to
        // the first sections; on a 300 px screen available is 275, so widths are 69, 69, 69, 68 at
        // x 5, 79, 153, 227.
        for (int i = 0; i < sections; i++) {
            widths[i] = baseWidth + (i < remainder ? 1 : 0);
            xs[i] = curX;
            curX += widths[i] + interGap;
        }
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("+ Add Sensation"), btn -> addNewSensation())
                        .method_46434(xs[0], top, widths[0], controlHeight).method_46431());
        this.searchbox = new class_342(this.client.field_1772, xs[1], top, widths[1], controlHeight,
                class_2561.method_43470("Search..."));
        // A rebuilt screen shows the query that still filters its rows.
        this.searchbox.method_1852(this.searchbox_text);
        // Every edit of the text refilters and recreates all rows.
        this.searchbox.method_1863(text -> {
            this.searchbox_text = text;
            this.rebuildRowWidgets();
        });
        this.method_37063(this.searchbox);
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Set to Preset"), button -> {
            // Copies OUTPUT_PRESET over the file named by the preset selected in PresetsScreen,
            // creating the folder first; if OUTPUT_PRESET does not exist nothing is copied, and
            // I/O errors are only logged.
            final String selected = PresetsScreen.CURRENT_SELECTED_PRESET;
            try {
                Files.createDirectories(PresetsScreen.PRESET_FOLDER);
                final Path presetTarget = PresetsScreen.PRESET_FOLDER.resolve(selected);
                if (Files.exists(PresetsScreen.OUTPUT_PRESET)) {
                    Files.copy(PresetsScreen.OUTPUT_PRESET, presetTarget, StandardCopyOption.REPLACE_EXISTING,
                            StandardCopyOption.COPY_ATTRIBUTES);
                }
            } catch (IOException e) {
                OWOIntegration.LOGGER.error("[OWO] Failed to set preset {}", selected, e);
            }
        }).method_46434(xs[2], top, widths[2], controlHeight).method_46431());
        this.method_37063(class_4185
                .method_46430(class_2561.method_43470("Presets"),
                        button -> this.client.method_1507(new PresetsScreen(class_2561.method_43470("Presets"), this)))
                .method_46434(xs[3], top, widths[3], controlHeight).method_46431());
        // Frame for the rows: it has no children of its own, draws only its background and border,
        // and forwards input to the row widgets the screen holds.
        this.listContainer = new class_9017(5, 25, this.field_22789 - 10, this.field_22790 - 50,
                class_2561.method_43470("Sensations :")) {
            @Override
            protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
                int x = method_46426();
                int y = method_46427();
                int w = method_25368();
                int h = method_25364();
                context.method_25294(x, y, x + w, y + h, 0x88000000);
                context.method_25294(x, y, x + w, y + 2, 0xFF000000);
                context.method_25294(x, y + h - 2, x + w, y + h, 0xFF000000);
                context.method_25294(x, y, x + 2, y + h, 0xFF000000);
                context.method_25294(x + w - 2, y, x + w, y + h, 0xFF000000);
            }

            @Override
            public List<? extends class_364> method_25396() {
                return Collections.emptyList();
            }

            @Override
            protected void method_47399(class_6382 builder) {
            }

            @Override
            protected int method_44395() {
                // Content height is 8 plus 24 px per filtered row; 10 rows give 248.
                return 8 + Math.max(0, SensationsScreen.this.filtered_items.size() * (ROW_HEIGHT + GAP));
            }

            @Override
            protected double method_44393() {
                return ROW_HEIGHT + GAP;
            }

            // Wheel input moves only scrollTarget, one 24 px row per unit, clamped at 0 and, when
            // finite, at the container's method_44390 bound; repositionWidgets then eases toward
            // it.
            @Override
            public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
                if (!this.field_22764)
                    return false;
                double step = ROW_HEIGHT + GAP;
                SensationsScreen.this.scrollTarget -= verticalAmount * step;
                double max = this.method_44390();
                if (Double.isFinite(max)) {
                    if (SensationsScreen.this.scrollTarget < 0)
                        SensationsScreen.this.scrollTarget = 0;
                    if (SensationsScreen.this.scrollTarget > max)
                        SensationsScreen.this.scrollTarget = max;
                } else {
                    if (SensationsScreen.this.scrollTarget < 0)
                        SensationsScreen.this.scrollTarget = 0;
                }
                return true;
            }

            // Clicks outside the frame (edges inclusive) are refused; inside, the first edit
            // button, then delete button, then slider under the pointer with both field_22764 and
            // field_22763 set takes the click, and a slider is also handed to method_25395 first.
            @Override
            public boolean method_25402(class_11909 click, boolean doubled) {
                int mx = (int) Math.floor(click.comp_4798());
                int my = (int) Math.floor(click.comp_4799());
                if (mx < this.method_46426() || mx > this.method_46426() + this.method_25368() || my < this.method_46427()
                        || my > this.method_46427() + this.method_25364())
                    return false;
                for (class_4185 b : SensationsScreen.this.editButtons) {
                    if (b.field_22764 && b.field_22763) {
                        if (isMouseOver(mx, my, b))
                            return b.method_25402(click, doubled);
                    }
                }
                for (class_4185 b : SensationsScreen.this.deleteButtons) {
                    if (b.field_22764 && b.field_22763) {
                        if (isMouseOver(mx, my, b))
                            return b.method_25402(click, doubled);
                    }
                }
                for (IntensitySlider s : SensationsScreen.this.sliders) {
                    if (s.field_22764 && s.field_22763) {
                        if (isMouseOver(mx, my, s)) {
                            SensationsScreen.this.method_25395(s);
                            return s.method_25402(click, doubled);
                        }
                    }
                }
                return super.method_25402(click, doubled);
            }

            // Half-open bounds test, unlike the inclusive frame check above.
            private boolean isMouseOver(int mx, int my, class_339 w) {
                return mx >= w.method_46426() && mx < w.method_46426() + w.method_25368() && my >= w.method_46427()
                        && my < w.method_46427() + w.method_25364();
            }

            // Drags go to the first enabled slider under the pointer, bounds inclusive; null
            // entries are skipped.
            @Override
            public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
                double mx = click.comp_4798();
                double my = click.comp_4799();
                for (IntensitySlider s : SensationsScreen.this.sliders) {
                    if (s == null)
                        continue;
                    if (s.field_22764 && s.field_22763 && mx >= s.method_46426() && mx <= s.method_46426() + s.method_25368()
                            && my >= s.method_46427() && my <= s.method_46427() + s.method_25364()) {
                        return s.method_25403(click, offsetX, offsetY);
                    }
                }
                return super.method_25403(click, offsetX, offsetY);
            }

            // Release goes to every row slider and button whatever the pointer position, so a
            // widget released outside its bounds still receives it.
            @Override
            public boolean method_25406(class_11909 click) {
                SensationsScreen.this.sliders.forEach(s -> s.method_25406(click));
                SensationsScreen.this.editButtons.forEach(b -> b.method_25406(click));
                SensationsScreen.this.deleteButtons.forEach(b -> b.method_25406(click));
                return super.method_25406(click);
            }
        };
        this.method_37063(this.listContainer);
        // Loading happens only while items is empty, so a re-init keeps the list already built.
        if (this.items.isEmpty()) {
            SensationManager.loadLibrary();
            items.addAll(SensationManager.getAllSensations());
            if (items.isEmpty()) {
                // Seed the library with one entry per known damage type
                List<class_2960> ids = GetAllDamageTypes
                        .getAllDamageTypeIdsPreferRegistry(client.field_1687 == null ? null : client.field_1687.method_30349());
                // The helper is passed null when client.field_1687 is unset.
                for (class_2960 id : ids) {
                    // Only a leading "minecraft:" is stripped, so "minecraft:fall" becomes "fall"
                    // while other namespaces stay in the name; each seed starts at 0.5, which the
                    // slider labels DEFAULT.
                    String name = id.toString().replaceFirst("^minecraft:", "");
                    Sensation newS = new Sensation(name, 0.5f);
                    SensationManager.addOrUpdateSensation(newS);
                    items.add(newS);
                }
            }
        }
        // Both offsets start at the saved value so the list opens there with no easing.
        this.scrollTarget = SensationsScreen.savedScrollY;
        this.smoothScrollOffset = SensationsScreen.savedScrollY;
        // The rebuild also clamps scrollTarget to the new content height before the rounded offset
        // is pushed to the container.
        this.rebuildRowWidgets();
        if (this.listContainer != null) {
            this.listContainer.method_44382((int) Math.round(this.smoothScrollOffset));
        }
    }

    /**
     * Names the row "custom_" plus the current millisecond count modulo 10000 (e.g. custom_1234,
     * or custom_42 without padding), stores it at 0.5, and jumps both offsets to the bottom so the
     * new row is in view.
     */
    private void addNewSensation() {
        String name = "custom_" + (System.currentTimeMillis() % 10000);
        Sensation newSensation = new Sensation(name, 0.5f);
        SensationManager.addOrUpdateSensation(newSensation);
        this.items.add(newSensation);
        this.rebuildRowWidgets();
        if (this.listContainer != null) {
            double max = this.listContainer.method_44390();
            this.scrollTarget = max;
            this.smoothScrollOffset = max;
            this.listContainer.method_44382((int) Math.round(max));
        }
    }

    /**
     * Slider bound to one sensation: its 0..1 value is the intensity, and each applied change
     * updates the sensation and re-registers it with SensationManager.
     */
    @Environment(EnvType.CLIENT)
    private static class IntensitySlider extends class_357 {
        private final Sensation model;

        public IntensitySlider(int x, int y, int width, int height, Sensation model) {
            super(x, y, width, height, class_2561.method_43473(), model.getIntensity());
            this.model = model;
            // Sets the label from the starting value.
            this.method_25346();
        }

        @Override
        protected void method_25346() {
            // Slider range 0..1 is shown as 0..200 %
            int intensity = (int) Math.round(this.field_22753 * 200);
            // Only exact 0, 100 and 200 get names; 0.5 gives 100, shown as "DEFAULT", and 0.253
            // rounds to 51, shown as "51%".
            String label = (intensity == 0) ? "OFF"
                    : (intensity == 100) ? "DEFAULT" : (intensity == 200) ? "MAX" : intensity + "%";
            this.method_25355(class_2561.method_43470("Intensity: " + label));
        }

        /**
         * Persists each applied value at once, so no separate save of intensities is needed before
         * closing.
         */
        @Override
        protected void method_25344() {
            model.setIntensity((float) this.field_22753);
            SensationManager.addOrUpdateSensation(model);
        }

        /**
         * repositionWidgets calls this every frame to re-sync the slider with its model.
         */
        public void setSliderValue(double v) {
            this.method_25347(v);
        }
    }

    private void rebuildRowWidgets() {
        this.filtered_items.clear();
        // A null or blank query shows every item; otherwise the trimmed query is matched
        // case-insensitively as a substring of the untrimmed name, the same rule as
        // searchSensations.
        if (this.searchbox_text == null || this.searchbox_text.isBlank()) {
            this.filtered_items.addAll(this.items);
        } else {
            String q = this.searchbox_text.toLowerCase(Locale.ROOT).trim();
            for (Sensation s : this.items) {
                if (s.getName().toLowerCase(Locale.ROOT).contains(q))
                    this.filtered_items.add(s);
            }
        }
        // Old widgets are removed from the screen before the lists are cleared; otherwise they
        // would stay among its children with no list entry left to remove them.
        this.labels.forEach(this::method_37066);
        this.sliders.forEach(this::method_37066);
        this.editButtons.forEach(this::method_37066);
        this.deleteButtons.forEach(this::method_37066);
        this.labels.clear();
        this.sliders.clear();
        this.editButtons.clear();
        this.deleteButtons.clear();
        // Before the container exists only filtered_items is updated.
        if (this.listContainer == null)
            return;
        int containerW = this.listContainer.method_25368();
        int maxTextWidth = 0;
        // Every label gets the widest name's width so the sliders line up in one column.
        for (Sensation s : this.filtered_items) {
            maxTextWidth = Math.max(maxTextWidth, this.client.field_1772.method_1727(s.getName()));
        }
        int totalButtonsArea = BUTTON_W + BUTTON_W + GAP * 4;
        // Slider gets what remains after the labels, two 20 px buttons and gaps, never under 40
        // px; repositionWidgets recomputes this width with wider margins and applies it.
        int sliderW = Math.max(40, containerW - maxTextWidth - totalButtonsArea - (GAP * 2));
        for (Sensation row : this.filtered_items) {
            final class_7842 label = new class_7842(0, 0, maxTextWidth, ROW_HEIGHT, class_2561.method_43470(row.getName()), this.client.field_1772);
            this.method_37063(label);
            this.labels.add(label);
            final IntensitySlider slider = new IntensitySlider(0, 0, sliderW, ROW_HEIGHT, row);
            this.method_37063(slider);
            this.sliders.add(slider);
            class_4185 edit = class_4185.method_46430(class_2561.method_43470("✎"), button -> {
                if (this.listContainer != null) {
                    SensationsScreen.savedScrollY = this.listContainer.method_44387();
                }
                this.client.method_1507(new EditSensationScreen(class_2561.method_43470("Edit"), this, row));
            }).method_46434(0, 0, BUTTON_W, ROW_HEIGHT).method_46431();
            this.method_37063(edit);
            this.editButtons.add(edit);
            // Delete captures the id, not the row index, so it still removes the right sensation
            // after refiltering.
            String rowId = row.getId();
            class_4185 del = class_4185.method_46430(class_2561.method_43470("🗑"), button -> this.removeItemById(rowId))
                    .method_46434(0, 0, BUTTON_W, ROW_HEIGHT).method_46431();
            this.method_37063(del);
            this.deleteButtons.add(del);
        }
        // Clamped here because the content height just changed; deleting rows can leave
        // scrollTarget past the new end.
        if (this.listContainer != null) {
            double max = this.listContainer.method_44390();
            if (Double.isFinite(max)) {
                if (this.scrollTarget < 0)
                    this.scrollTarget = 0;
                if (this.scrollTarget > max)
                    this.scrollTarget = max;
            } else {
                if (this.scrollTarget < 0)
                    this.scrollTarget = 0;
            }
        }
        // Laying out now keeps new widgets from sitting at 0,0 until the next frame.
        repositionWidgets();
    }

    /**
     * Runs on each render and after each rebuild: advances the eased scroll one step, pushes it to
     * the container, and puts row i at y = cY + 4 - offset + 24 * i.
     */
    private void repositionWidgets() {
        if (this.listContainer == null)
            return;
        int cX = this.listContainer.method_46426();
        int cY = this.listContainer.method_46427();
        int cW = this.listContainer.method_25368();
        int cH = this.listContainer.method_25364();
        int drawX = cX + GAP;
        // Ease the current offset towards the scroll target
        this.smoothScrollOffset += (this.scrollTarget - this.smoothScrollOffset) * SMOOTH_FACTOR;
        this.listContainer.method_44382(this.smoothScrollOffset);
        int maxTextWidth = 0;
        for (Sensation s : this.filtered_items) {
            maxTextWidth = Math.max(maxTextWidth, this.client.field_1772.method_1727(s.getName()));
        }
        int totalButtonsArea = BUTTON_W + BUTTON_W + GAP * 4;
        int sliderW = Math.max(40, cW - maxTextWidth - totalButtonsArea - GAP * 6);
        int sliderX = drawX + maxTextWidth + GAP;
        int rowY = (int) (cY + GAP - this.smoothScrollOffset);
        // Stops at the shortest list, so a length mismatch drops trailing rows instead of
        // throwing.
        for (int i = 0; i < this.filtered_items.size() && i < this.labels.size() && i < this.sliders.size()
                && i < this.editButtons.size() && i < this.deleteButtons.size(); i++) {
            class_7842 label = this.labels.get(i);
            IntensitySlider slider = this.sliders.get(i);
            class_4185 edit = this.editButtons.get(i);
            class_4185 del = this.deleteButtons.get(i);
            Sensation model = this.filtered_items.get(i);
            label.method_48229(drawX, rowY);
            slider.method_48229(sliderX, rowY);
            slider.method_55445(sliderW, ROW_HEIGHT);
            // Re-sync from the model so the slider reflects any change made elsewhere.
            slider.setSliderValue(model.getIntensity());
            edit.method_48229(sliderX + sliderW + GAP, rowY);
            del.method_48229(sliderX + sliderW + GAP + BUTTON_W + GAP, rowY);
            // A row counts as visible if it overlaps the frame inset by 4 px; with cY 25 and cH
            // 200 that is rowY from 10 to 220. Hidden rows also get field_22763 cleared, so the
            // click routing skips them.
            boolean isVisible = rowY + ROW_HEIGHT > cY + GAP && rowY < cY + cH - GAP;
            label.field_22764 = isVisible;
            slider.field_22764 = slider.field_22763 = isVisible;
            edit.field_22764 = edit.field_22763 = isVisible;
            del.field_22764 = del.field_22763 = isVisible;
            rowY += (ROW_HEIGHT + GAP);
        }
    }

    /**
     * Draws everything itself instead of calling super: the gradient, the container frame, the
     * clipped row widgets, then the remaining children.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.repositionWidgets();
        context.method_25296(0, 0, this.field_22789, this.field_22790, 0xC0101010, 0xD0101010);
        this.listContainer.method_25394(context, mouseX, mouseY, delta);
        // The last two scissor values are right and bottom edges, not sizes, giving an area 2 px
        // inside the sides and 4 px inside the top and bottom.
        int scissorX = this.listContainer.method_46426() + 2;
        int scissorY = this.listContainer.method_46427() + GAP;
        int scissorW = this.listContainer.method_46426() + this.listContainer.method_25368() - 2;
        int scissorH = this.listContainer.method_46427() + this.listContainer.method_25364() - GAP;
        // Clip row widgets to the inside of the list frame
        context.method_44379(scissorX, scissorY, scissorW, scissorH);
        for (class_7842 l : this.labels)
            l.method_25394(context, mouseX, mouseY, delta);
        for (IntensitySlider s : this.sliders) {
            s.method_25394(context, mouseX, mouseY, delta);
        }
        for (class_4185 b : this.editButtons)
            b.method_25394(context, mouseX, mouseY, delta);
        for (class_4185 b : this.deleteButtons)
            b.method_25394(context, mouseX, mouseY, delta);
        context.method_44380();
        // What remains are the top-bar controls; row widgets and the container are skipped so they
        // are not drawn a second time outside the clip.
        for (class_364 element : this.method_25396()) {
            if (!(element instanceof class_339 cw))
                continue;
            if (this.sliders.contains(cw))
                continue;
            if (this.editButtons.contains(cw))
                continue;
            if (this.deleteButtons.contains(cw))
                continue;
            if (this.labels.contains(cw))
                continue;
            if (cw == this.listContainer)
                continue;
            cw.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /**
     * Stores scrollTarget rather than the eased offset, then saves and compiles the library before
     * switching screens.
     */
    @Override
    public void method_25419() {
        SensationsScreen.savedScrollY = this.scrollTarget;
        SensationManager.saveLibrary();
        SensationManager.compileAll();
        this.client.method_1507(this.parent);
    }

    /**
     * Drops every local entry with that id, removes it from the manager, then rebuilds the rows.
     */
    public void removeItemById(String id) {
        items.removeIf(s -> s.getId().equals(id));
        SensationManager.removeSensationById(id);
        rebuildRowWidgets();
    }

    /**
     * Same filter as rebuildRowWidgets as a standalone function that always returns a new list:
     * null input gives an empty list, and a null or blank query gives a copy of the input.
     */
    public static List<Sensation> searchSensations(List<Sensation> input, String query) {
        if (input == null)
            return new ArrayList<>();
        if (query == null || query.isBlank())
            return new ArrayList<>(input);
        String q = query.toLowerCase(Locale.ROOT).trim();
        List<Sensation> result = new ArrayList<>();
        for (Sensation s : input) {
            if (s.getName().toLowerCase(Locale.ROOT).contains(q)) {
                result.add(s);
            }
        }
        return result;
    }

    /**
     * Replaces items with the manager's contents after reloading, even if empty, unlike init,
     * which seeds an empty library.
     */
    public void reloadFromLibrary() {
        SensationManager.loadLibrary();
        this.items.clear();
        this.items.addAll(SensationManager.getAllSensations());
        this.rebuildRowWidgets();
        if (this.listContainer != null) {
            double max = this.listContainer.method_44390();
            if (Double.isFinite(max)) {
                if (this.scrollTarget < 0)
                    this.scrollTarget = 0;
                if (this.scrollTarget > max)
                    this.scrollTarget = max;
            } else {
                if (this.scrollTarget < 0)
                    this.scrollTarget = 0;
            }
            // Pushes the eased offset, not the clamped target; later renders ease toward the
            // target.
            this.listContainer.method_44382((int) Math.round(this.smoothScrollOffset));
        }
    }
}

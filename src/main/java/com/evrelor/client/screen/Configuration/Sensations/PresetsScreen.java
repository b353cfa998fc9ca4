/*
 * Lists the JSON preset files in the Sensations presets folder and lets the user search, create,
 * select, rename and delete them. On each filter change or file operation, and on each frame where
 * the scroll offset moves, rebuildRowWidgets rebuilds every row from presetFiles and
 * filteredPresets, so row widgets never outlive one rebuild. Selecting a preset copies it over
 * OUTPUT_PRESET, records it in CURRENT_SELECTED_PRESET, asks SensationManager to load its library
 * and returns to the parent screen. Rendering calls repositionWidgets first, which eases
 * smoothScrollOffset toward scrollTarget, then clips the rows to the container with a scissor box.
 * Rename uses a separate text box and button that are registered and removed as a pair.
 */
package com.evrelor.client.screen.Configuration.Sensations;

import com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment.Logic.SensationManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PresetsScreen extends net.minecraft.class_437
{
    /**
     * Screen that method_25419 and selectPreset switch back to; when it is a SensationsScreen,
     * selecting a preset also makes it reload.
     */
    public net.minecraft.class_437 parent;
    /**
     * Client handle, used for its text renderer when building widgets and to change the shown
     * screen.
     */
    private final net.minecraft.class_310 client = net.minecraft.class_310.method_1551();

    // Base configuration folder for Sensations: <game>/mods/OWO/Config/Sensations
    private static final Path MOD_PATH = net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir().resolve("mods").resolve("OWO");
    /**
     * Every other path in this class hangs off BASE_PATH, so moving it moves the presets folder
     * and the output file together.
     */
    private static final Path BASE_PATH = MOD_PATH.resolve("Config").resolve("Sensations");

    // Files and storage locations
    public static final Path PRESET_FOLDER = BASE_PATH.resolve("presets");
    /**
     * Single working file that a selected preset is copied over; selecting a preset never edits
     * the preset itself.
     */
    public static final Path OUTPUT_PRESET = BASE_PATH.resolve("sensations_code.json");

    /**
     * Static, so it is shared by all instances and kept when the screen is reopened; it is matched
     * against file names to add the " (selected)" suffix and is kept in step by delete and rename.
     */
    public static volatile String CURRENT_SELECTED_PRESET = null;

    // UI / state
    private final List<String> presetFiles = new ArrayList<>();
    /**
     * Subset of presetFiles that matches the search text, in the same order; its size sets the
     * container's content height.
     */
    private final List<String> filteredPresets = new ArrayList<>();

    // Row widgets are added directly to the screen's children
    private final List<net.minecraft.class_7842> labels = new ArrayList<>();
    /**
     * Index i in the select, rename and delete lists and in labels belongs to the same row, since
     * rebuildRowWidgets appends all four per preset.
     */
    private final List<net.minecraft.class_4185> selectButtons = new ArrayList<>();
    private final List<net.minecraft.class_4185> deleteButtons = new ArrayList<>();
    private final List<net.minecraft.class_4185> renameButtons = new ArrayList<>();

    // Search box
    private net.minecraft.class_342 searchbox;
    private String searchbox_text;

    // Inline rename overlay
    private net.minecraft.class_342 renameBox;
    private net.minecraft.class_4185 renameConfirmButton;
    /**
     * File name being renamed; non-null only while the overlay is open.
     */
    private String renameTargetPreset;

    // Last scroll target, stored when the screen closes
    private static double savedScrollY = 0.0;

    // Layout helpers
    private net.minecraft.class_9017 listContainer;

    private static final int ROW_HEIGHT = 20;
    private static final int GAP = 4;
    /**
     * Buttons are 24 wide with a 4 pixel gap, so the three buttons plus gaps fill the 96 pixel
     * button area reserved in rebuildRowWidgets.
     */
    private static final int BUTTON_W = 24;

    // Smooth scroll wrapper
    private double smoothScrollOffset = 0.0;
    private double scrollTarget = 0.0;
    /**
     * Each frame closes half the remaining distance: going from 0 to a target of 48, the offset
     * runs 24, 36, 42, 45 and so on.
     */
    private static final double SMOOTH_FACTOR = 0.5;

    public PresetsScreen(net.minecraft.class_2561 title, net.minecraft.class_437 parent) {
        super(title);
        this.parent = parent;
    }

    /**
     * Runs when the screen is set up: it makes sure the folders exist, reads the file list,
     * registers the fixed widgets and the container, then builds the first set of rows.
     */
    @Override
    protected void method_25426() {
        super.method_25426();

        // Ensure dirs
        try {
            Files.createDirectories(PRESET_FOLDER);
            Files.createDirectories(BASE_PATH);
        } catch (IOException ignored) {}

        // Files are read before any widget is made so the first rebuild has names to show.
        loadPresetFiles();

        // Create preset button near top-left
        method_37063(net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("+ Create Preset"), b -> createNewPreset())
                .method_46434(5, 2, this.field_22789 / 2 - 10, ROW_HEIGHT).method_46431());

        // Search box top-right
        method_37063(searchbox = new net.minecraft.class_342(client.field_1772, this.field_22789 / 2 + 5, 2, this.field_22789 / 2 - 10, ROW_HEIGHT,
                net.minecraft.class_2561.method_43470("Search...")));
        // Each keystroke stores the text and rebuilds the rows, so filtering is live and needs no
        // confirm step.
        searchbox.method_1863(text -> {
            searchbox_text = text;
            rebuildRowWidgets();
        });

        // Scroll container
        listContainer = new net.minecraft.class_9017(5, 25, this.field_22789 - 10, this.field_22790 - 50, net.minecraft.class_2561.method_43470("Presets")) {
            @Override
            protected void method_48579(net.minecraft.class_332 context, int mouseX, int mouseY, float deltaTicks) {
                int x = this.method_46426();
                int y = this.method_46427();
                int w = this.method_25368();
                int h = this.method_25364();

                // Background (semi-transparent)
                context.method_25294(x, y, x + w, y + h, 0x88000000);

                // Border (2px black)
                context.method_25294(x, y, x + w, y + 2, 0xFF000000);
                context.method_25294(x, y + h - 2, x + w, y + h, 0xFF000000);
                context.method_25294(x, y, x + 2, y + h, 0xFF000000);
                context.method_25294(x + w - 2, y, x + w, y + h, 0xFF000000);
            }
            // One wheel notch scrolls one row plus its gap, 24 pixels.
            @Override protected double method_44393() { return ROW_HEIGHT + GAP; }
            // No children are returned, so the container draws only its own frame and the screen
            // draws and clips the rows itself.
            public List<? extends net.minecraft.class_364> method_25396() { return Collections.emptyList(); }
            @Override protected void method_47399(net.minecraft.class_6382 narrationElementOutput) {}

            @Override
            protected int method_44395() {
                // Content height is 8 pixels of padding plus 24 per visible preset; for example 10
                // matches give 248.
                return 8 + Math.max(0, filteredPresets.size() * (ROW_HEIGHT + GAP));
            }

            @Override
            public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
                double step = ROW_HEIGHT + GAP;
                scrollTarget -= verticalAmount * step;
                // The upper limit comes from the container; when it is not a finite number only
                // the lower bound of 0 is applied.
                double max = this.method_44390();
                // guard against a non-finite max
                if (Double.isFinite(max)) {
                    if (scrollTarget < 0) scrollTarget = 0;
                    if (scrollTarget > max) scrollTarget = max;
                } else {
                    if (scrollTarget < 0) scrollTarget = 0;
                }
                // Always reports the scroll as handled, even when clamping leaves the target
                // unchanged.
                return true;
            }

            @Override
            public boolean method_25402(net.minecraft.class_11909 click, boolean doubled) {
                // Floor, then cast, so fractional positions go to the pixel containing them.
                int mx = (int) Math.floor(click.comp_4798());
                int my = (int) Math.floor(click.comp_4799());

                // If rename overlay exists and contains click, let overlay handle it first
                if (renameBox != null && isMouseOver(mx, my, renameBox)) {
                    // prioritize overlay clicks (focus)
                    PresetsScreen.this.method_25395(renameBox);
                    return true;
                }

                // Only consider widget clicks within container bounds
                if (mx >= this.method_46426() && mx <= this.method_46426() + this.method_25368()
                        && my >= this.method_46427() && my <= this.method_46427() + this.method_25364())
                {
                    // Check row buttons: select, then rename, then delete
                    for (net.minecraft.class_4185 b : selectButtons) {
                        // Hidden or disabled buttons are skipped, so rows scrolled out of view and
                        // the rename button of default.json cannot be clicked.
                        if (b.field_22764 && b.field_22763 && isMouseOver(mx, my, b)) return b.method_25402(click, doubled);
                    }
                    for (net.minecraft.class_4185 b : renameButtons) {
                        if (b.field_22764 && b.field_22763 && isMouseOver(mx, my, b)) return b.method_25402(click, doubled);
                    }
                    for (net.minecraft.class_4185 b : deleteButtons) {
                        if (b.field_22764 && b.field_22763 && isMouseOver(mx, my, b)) return b.method_25402(click, doubled);
                    }

                    // otherwise let container handle its own interactions (scrollbar etc.)
                    return super.method_25402(click, doubled);
                }

                // click outside the container: don't handle here — let Screen route to children
                return false;
            }

            // Half-open test: a widget at x 10 with width 24 covers x 10 through 33.
            private boolean isMouseOver(int mx, int my, net.minecraft.class_339 w) {
                return mx >= w.method_46426() && mx < w.method_46426() + w.method_25368()
                        && my >= w.method_46427() && my < w.method_46427() + w.method_25364();
            }
        };

        method_37063(listContainer);

        rebuildRowWidgets();
    }

    /**
     * Rebuilds presetFiles from disk; if the folder is missing or listing fails the list stays
     * empty. Names are sorted as plain strings, so "default.json" sorts ahead of "preset_..."
     * names.
     */
    private void loadPresetFiles() {
        presetFiles.clear();
        if (!Files.exists(PRESET_FOLDER)) return;
        try (Stream<Path> files = Files.list(PRESET_FOLDER)) {
            presetFiles.addAll(
                    files
                            .filter(p -> p.toString().endsWith(".json"))
                            .map(p -> p.getFileName().toString())
                            .sorted()
                            .collect(Collectors.toList())
            );
        } catch (IOException ignored) {}
    }

    /**
     * New presets are copies of default.json, which is first written as an empty JSON array if
     * absent. The name uses the current time in milliseconds, for example
     * "preset_1700000000000.json".
     */
    private void createNewPreset() {
        try {
            // ensure preset directory exists
            Files.createDirectories(PRESET_FOLDER);

            // grab defaults
            Path defaultPreset = PRESET_FOLDER.resolve("default.json");
            if (!Files.exists(defaultPreset)) {
                // create a blank default (an empty sensation list) if missing
                Files.writeString(defaultPreset, "[]");
            }

            // generate a unique preset name
            String name = "preset_" + System.currentTimeMillis() + ".json";
            Path newFile = PRESET_FOLDER.resolve(name);

            // copy default → new preset
            Files.copy(defaultPreset, newFile, StandardCopyOption.REPLACE_EXISTING);

            // Reload from disk and rebuild so the new file shows as a row at once; an I/O failure
            // leaves the list as it was.
            loadPresetFiles();
            rebuildRowWidgets();

        } catch (IOException ignored) {}
    }


    /**
     * A missing source file makes this return quietly and keeps the screen open. The copy happens
     * before loadLibrary and before the parent's reload, and the screen is left only after both
     * run.
     */
    private void selectPreset(String fileName) {
        try {
            Path source = PRESET_FOLDER.resolve(fileName);
            if (!Files.exists(source)) return;

            // Overwrites the output file and keeps the source's file attributes.
            Files.copy(source, OUTPUT_PRESET, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            CURRENT_SELECTED_PRESET = fileName;

            SensationManager.loadLibrary();

            if (parent instanceof SensationsScreen ss) {
                ss.reloadFromLibrary();
            }

            client.method_1507(parent);
        } catch (IOException ignored) {}
    }



    /**
     * Clears the selection marker only when the deleted file was the selected one; the output file
     * copied from it is left in place.
     */
    private void deletePreset(String fileName) {
        try {
            Files.deleteIfExists(PRESET_FOLDER.resolve(fileName));
            if (Objects.equals(CURRENT_SELECTED_PRESET, fileName)) {
                CURRENT_SELECTED_PRESET = null;
            }
            loadPresetFiles();
            rebuildRowWidgets();
        } catch (IOException ignored) {}
    }

    /**
     * Same half-open rectangle test as the container's helper, but returns false for a null
     * widget, so it can be called before the overlay exists.
     */
    private boolean widgetIsUnderMouse(net.minecraft.class_339 w, int mx, int my) {
        if (w == null) return false;
        return mx >= w.method_46426() && mx < w.method_46426() + w.method_25368()
                && my >= w.method_46427() && my < w.method_46427() + w.method_25364();
    }

    // Open an inline rename overlay instead of renaming the row itself
    private void openRenameOverlay(String preset) {
        if (preset == null) return;
        if ("default.json".equals(preset)) return; // don't rename default

        // If an overlay is already open, remove it first so we start from a clean state
        if (renameBox != null) { method_37066(renameBox); renameBox = null; }
        if (renameConfirmButton != null) { method_37066(renameConfirmButton); renameConfirmButton = null; }

        renameTargetPreset = preset;

        // Center the overlay: place the text box, then confirm below it
        final int boxWidth = 160;
        final int boxHeight = 20;
        final int centerX = this.field_22789 / 2;
        final int centerY = this.field_22790 / 2;

        // With a 400 by 300 screen the box sits at x 120, y 120 and the button at y 150, leaving
        // 10 pixels between them.
        renameBox = new net.minecraft.class_342(client.field_1772, centerX - boxWidth / 2, centerY - boxHeight - 10,
                boxWidth, boxHeight, net.minecraft.class_2561.method_43470("New preset name"));

        // default text = current preset file name without .json
        String base = preset;
        // Strips the extension for editing, for example "preset_123.json" becomes "preset_123";
        // confirmRename adds it back.
        if (base.endsWith(".json")) base = base.substring(0, base.length() - 5);
        renameBox.method_1852(base);

        // Confirm placed under the text box
        renameConfirmButton = net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("Rename"), b -> confirmRename())
                .method_46434(centerX - boxWidth / 2, centerY, boxWidth, boxHeight).method_46431();

        // Add to screen (register widgets so rendering and input reach them)
        method_37063(renameBox);
        method_37063(renameConfirmButton);

        // Give focus to rename box so typing works immediately
        method_25395(renameBox);
    }

    /**
     * Trims the typed name and appends ".json" if missing, so "foo" becomes "foo.json". A blank
     * name, a missing source or an existing target returns without closing the overlay, so the
     * user can type again.
     */
    private void confirmRename() {
        if (renameTargetPreset == null || renameBox == null) return;
        String newName = renameBox.method_1882().trim();
        if (newName.isBlank()) return;
        if (!newName.endsWith(".json")) newName += ".json";
        try {
            Path source = PRESET_FOLDER.resolve(renameTargetPreset);
            Path target = PRESET_FOLDER.resolve(newName);
            if (!Files.exists(source)) return;
            if (Files.exists(target)) return; // don't overwrite automatically

            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);

            // Keep the selection marker pointing at the file under its new name.
            if (Objects.equals(CURRENT_SELECTED_PRESET, renameTargetPreset)) {
                CURRENT_SELECTED_PRESET = newName;
            }

            // close overlay widgets
            renameTargetPreset = null;
            // Overlay widgets are removed only after a successful move, then the list is re-read
            // so the row shows the new name.
            method_37066(renameBox);
            method_37066(renameConfirmButton);
            renameBox = null;
            renameConfirmButton = null;

            loadPresetFiles();
            rebuildRowWidgets();
        }
        catch (IOException ignored) {}
    }

    // Convenience: cancel overlay
    private void cancelRenameOverlay() {
        if (renameBox != null) {
            method_37066(renameBox);
            renameBox = null;
        }
        if (renameConfirmButton != null) {
            method_37066(renameConfirmButton);
            renameConfirmButton = null;
        }
        renameTargetPreset = null;
        // remove focus
        this.method_25395(null);
    }





    /**
     * Recomputes the filter and replaces every row widget. Rows are placed from the current
     * smoothScrollOffset, and each one is shown and enabled only if it overlaps the inner area of
     * the container.
     */
    private void rebuildRowWidgets() {
        // Filter presets (case-insensitive)
        filteredPresets.clear();
        if (searchbox_text == null || searchbox_text.isBlank()) {
            filteredPresets.addAll(presetFiles);
        } else {
            // Search is a case-insensitive substring match; a blank query keeps all names.
            String q = searchbox_text.toLowerCase(Locale.ROOT).trim();
            for (String p : presetFiles) {
                if (p.toLowerCase(Locale.ROOT).contains(q)) filteredPresets.add(p);
            }
        }

        // Clean previous widgets — remove with the appropriate method
        labels.forEach(widget -> method_37066(widget));
        selectButtons.forEach(widget -> method_37066(widget));
        deleteButtons.forEach(widget -> method_37066(widget));
        renameButtons.forEach(widget -> method_37066(widget));

        labels.clear();
        selectButtons.clear();
        deleteButtons.clear();
        renameButtons.clear();

        // Add new rows: each row is a label plus select, rename and delete buttons
        if (listContainer == null) return;

        int containerW = listContainer.method_25368();
        // Row positions come from the current smooth offset; repositionWidgets rebuilds the rows
        // each time it moves.
        int rowY = (int) (listContainer.method_46427() + 4 - smoothScrollOffset);
        int drawX = listContainer.method_46426() + 4;

        final int buttonArea = 96;
        // Label width is the container width less 100 pixels, with a minimum of 60; a 390 wide
        // container gives a 290 wide label.
        int labelW = Math.max(60, containerW - buttonArea - 4);

        for (String preset : filteredPresets) {
            net.minecraft.class_7842 label;
            method_37063(label = new net.minecraft.class_7842(
                    0,0,labelW,ROW_HEIGHT,
                    net.minecraft.class_2561.method_43470(Objects.equals(preset, CURRENT_SELECTED_PRESET) ? preset + " (selected)" : preset),
                    client.field_1772
            ));
            labels.add(label);

            // Select button
            net.minecraft.class_4185 select = net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("✔"), b -> selectPreset(preset))
                    .method_46434(0,0,BUTTON_W,ROW_HEIGHT).method_46431();

            net.minecraft.class_4185 rename = net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("✎"), b -> openRenameOverlay(preset))
                    .method_46434(0,0,BUTTON_W,ROW_HEIGHT).method_46431();

            // disable rename for default
            if ("default.json".equals(preset)) {
                // Default row's rename stays disabled; the visibility pass below skips enabling
                // it.
                rename.field_22763 = false;
            }

            net.minecraft.class_4185 del = net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("\uD83D\uDDD1"), b -> deletePreset(preset))
                    .method_46434(0,0,BUTTON_W,ROW_HEIGHT).method_46431();
            method_37063(select);
            method_37063(rename);
            method_37063(del);
            selectButtons.add(select);
            renameButtons.add(rename);
            deleteButtons.add(del);

            // position
            label.method_48229(drawX,rowY);
            // With drawX 9 and label width 290, select, rename and delete start at x 303, 331 and
            // 359, each 28 pixels apart.
            select.method_48229(drawX + labelW + 4,rowY);
            rename.method_48229(drawX + labelW + 24 + 8,rowY);
            del.method_48229(drawX + labelW + 48 + 12,rowY);

            // Visibility by container overlap
            boolean visible = rowY + ROW_HEIGHT > listContainer.method_46427() + 4
                    && rowY < listContainer.method_46427() + listContainer.method_25364() - 4;
            label.field_22764 = visible;
            select.field_22764 = visible;
            select.field_22763 = visible;
            rename.field_22764 = visible;
            // rename remains active only for non-default
            if (!"default.json".equals(preset)) {
                rename.field_22763 = visible;
            }
            del.field_22764 = visible;
            del.field_22763 = visible;

            rowY += ROW_HEIGHT + GAP;
        }
    }

    /**
     * Called once per frame from rendering; it eases the offset toward scrollTarget and passes it
     * to the container. A rebuild follows only when the offset changed, so rows are rebuilt every
     * frame while a scroll settles and not at all once it stops.
     */
    private void repositionWidgets() {
        if (listContainer == null) return;
        // Smooth scrolling: smoothly track scrollTarget, and place the rows again while it moves
        double previousOffset = smoothScrollOffset;
        smoothScrollOffset += (scrollTarget - smoothScrollOffset) * SMOOTH_FACTOR;
        listContainer.method_44382(smoothScrollOffset);
        if (previousOffset != smoothScrollOffset) rebuildRowWidgets();
    }

    /**
     * Enter and Escape are taken only while the overlay is open; any other key, and every key when
     * it is closed, goes to the default handling.
     */
    @Override
    public boolean method_25404(net.minecraft.class_11908 input) {
        // If rename overlay is open, capture Enter / Escape
        if (renameBox != null) {
            int key = input.comp_4795();
            // Enter / keypad Enter
            if (key == 257 || key == 335) {
                confirmRename();
                return true;
            }
            // Escape
            if (key == 256 || input.method_74231()) {
                cancelRenameOverlay();
                return true;
            }
        }
        return super.method_25404(input);
    }

    // Also override mouse handling so overlay clicks are prioritized
    @Override
    public boolean method_25402(net.minecraft.class_11909 click, boolean doubled) {
        int mx = (int) click.comp_4798();
        int my = (int) click.comp_4799();

        // If clicking on overlay box, give it focus
        if (renameBox != null && widgetIsUnderMouse(renameBox, mx, my)) {
            this.method_25395(renameBox);
            return true;
        }
        // The confirm button is passed the click only when it is both visible and enabled.
        if (renameConfirmButton != null && widgetIsUnderMouse(renameConfirmButton, mx, my)
                && renameConfirmButton.field_22764 && renameConfirmButton.field_22763) {
            return renameConfirmButton.method_25402(click, doubled);
        }

        // otherwise let super route to children
        return super.method_25402(click, doubled);
    }

    @Override
    public void method_25394(net.minecraft.class_332 context, int mouseX, int mouseY, float delta) {
        repositionWidgets();

        // Background
        context.method_25296(0,0,this.field_22789,this.field_22790, 0xC0101010, 0xD0101010);

        // Info container draws its background and children (children are empty)
        listContainer.method_25394(context, mouseX, mouseY, delta);

        // --- SCISSOR ---
        int scissorX = listContainer.method_46426() + 2;
        int scissorY = listContainer.method_46427() + 4;
        // Despite their names, scissorW and scissorH hold the right and bottom edges, because
        // method_44379 takes two corners; the box is inset 2 pixels sideways and 4 vertically.
        int scissorW = listContainer.method_46426() + listContainer.method_25368() - 2;
        int scissorH = listContainer.method_46427() + listContainer.method_25364() - 4;

        context.method_44379(scissorX, scissorY, scissorW, scissorH);

        // Draw only widgets inside scissor area
        for (net.minecraft.class_7842 l : labels) l.method_25394(context, mouseX, mouseY, delta);
        for (net.minecraft.class_4185 b : selectButtons) b.method_25394(context, mouseX, mouseY, delta);
        for (net.minecraft.class_4185 b : renameButtons) b.method_25394(context, mouseX, mouseY, delta);
        for (net.minecraft.class_4185 b : deleteButtons) b.method_25394(context, mouseX, mouseY, delta);

        // Ends the clip so the widgets after it are not cut to the list area.
        context.method_44380();

        // Render any registered non-scrolling widgets (like the create button at top-left, searchbox, overlays...)
        // skip the ones we rendered inside scrollregion
        for (var element : this.method_25396()) {
            if (element instanceof net.minecraft.class_339 cw) {
                // skip scroll-region-only widgets and the container itself
                if (selectButtons.contains(cw) || deleteButtons.contains(cw) || renameButtons.contains(cw) || labels.contains(cw) || cw == listContainer) continue;
                cw.method_25394(context, mouseX, mouseY, delta);
            } else if (element instanceof net.minecraft.class_7842 tw) {
                if (!labels.contains(tw)) {
                    tw.method_25394(context, mouseX, mouseY, delta);
                }
            }
        }
    }


    @Override
    public void method_25419() {
        savedScrollY = scrollTarget;
        SensationManager.saveLibrary();
        this.client.method_1507(this.parent);
    }

}

/*
 * Provides a client-side editor where rectangles marking body regions are placed, moved and
 * resized over front and back views of a 16 by 32 pixel body texture, and stored as JSON in the
 * game directory. Setup first makes sure the shared static rect list holds exactly ten entries,
 * then sizes both views from the screen height and adds two input containers that convert pointer
 * positions into texture pixels. In each container, method_25402 selects a rect or one of its
 * handles, method_25403 moves or resizes it by the pointer deltas, and method_25406 snaps and
 * clamps it. Rendering redraws every rect each frame from the same list. Save, Done and Reset
 * buttons write or replace that list, and a static sender ships its first ten entries to the
 * server.
 */
package com.evrelor.client.screen.Configuration.AnatomyEditor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evrelor.OWOIntegration;
import com.evrelor.body.BodyRegion;
import com.evrelor.network.AnatomyRectsC2SPayload;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6382;
import net.minecraft.class_9017;

@Environment(EnvType.CLIENT)
public class AnatomyEditorScreen extends class_437 {
    /**
     * Screen shown again by method_25419 when this editor closes.
     */
    private final class_437 parent;

    // Textures Ids
    private final class_2960 steve_front = class_2960.method_60655(
        "owointegration",
        "textures/gui/minecraft_steve_front.png"
    );

    /**
     * Drawn in the right-hand view; rects whose is_front flag is false are hit-tested and drawn
     * over it.
     */
    private final class_2960 steve_back = class_2960.method_60655(
        "owointegration",
        "textures/gui/minecraft_steve_back.png"
    );

    // Textures Dimensions
    private final int steve_texture_width = 16;
    /**
     * Texture-space bounds: every rect is clamped to 16 by 32, and all drag deltas are converted
     * into these units.
     */
    private final int steve_texture_height = 32;
    /**
     * Screen margin in pixels, used as the top of both views, the gap on each side of the centre
     * line and the button offsets; textureToScreenY also relies on the views sitting at y =
     * padding.
     */
    private final int padding = 4;

    // Texture Dimensions Scaled
    private double textureWidth;
    /**
     * Rounded on-screen size of each view, recomputed in setup; a 240 px tall screen gives a 116
     * by 232 view.
     */
    private double textureHeight;

    // Math Parameters
    private double sizeMultiplier;          // Screen pixels per texture pixel, keeps the aspect ratio
    /**
     * Single selection shared by both views; its is_front flag decides which view's handlers may
     * resize it.
     */
    private AnatomyEditorRect selected;
    /**
     * Handle grabbed by the last press, or null when a drag should move the whole rect;
     * method_25406 clears it.
     */
    private AnatomyEditorRect.Handle selectedHandle;

    // UI Widgets
    private class_9017 frontSkinContainer;
    /**
     * Input-only widgets covering each view; their own draw methods are empty, so all drawing
     * happens in method_25394.
     */
    private class_9017 backSkinContainer;

    // UI Constants
    private static final int HANDLE_SIZE = 1;

    // Path to the file that stores the Rect
    private static final Path PATH = FabricLoader.getInstance()
        .getGameDir()
        .resolve("mods")
        .resolve("OWO")
        .resolve("Config")
        .resolve("AnatomyEditor")
        .resolve("anatomy.json");

    /**
     * Static so the list survives between screen instances and can be sent by sendRectsToServer;
     * it starts empty and only gets the ten defaults through validateRectCount or
     * setToDefaultRects.
     */
    private static List<AnatomyEditorRect> Rects = new ArrayList<>();

    // region ui methods
    public AnatomyEditorScreen(class_2561 title, class_437 parent) {
        super(title);
        this.parent = parent;

        // Reloaded on every construction, so a valid file on disk replaces any unsaved edits kept
        // in the static list.
        loadRectsFromDisk();
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // as we can't guarantee that the rect list will be the required 10 size, lets always double check
        validateRectCount();

        // Calculate the texture multiplier based on available space
        // Remove the padding and divide by number of texture pixels
        sizeMultiplier = (this.field_22790 - padding * 2) / (float) steve_texture_height;

        // The multiplier depends on height alone, so wide screens leave space at the sides; with a
        // 240 px screen, (240 - 8) / 32 = 7.25 and the view becomes round(16 * 7.25) = 116 by 232.
        textureWidth = Math.round(steve_texture_width * sizeMultiplier);
        textureHeight = Math.round(steve_texture_height * sizeMultiplier);

        // The front view ends padding pixels left of the centre, and the back view starts padding
        // pixels right of it; a 427 px wide screen gives x = 93 and x = 217 after the int casts.
        final double front_x = ((double) this.field_22789 / 2) - textureWidth - padding;
        final double back_x = ((double) this.field_22789 / 2) + padding;

        // Texture Screen of Front Texture
        this.frontSkinContainer = new class_9017((int) front_x, padding, (int) textureWidth, (int) textureHeight, class_2561.method_43473()) {
            // no-op the barebones abstract methods
            @Override
            protected void method_47399(class_6382 builder) {}
            @Override
            protected int method_44395() { return  0; }
            @Override
            protected double method_44393() { return 0; }
            @Override
            public List<? extends class_364> method_25396() { return List.of(); }
            @Override
            protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {}

            @Override
            public boolean method_25402(class_11909 click, boolean doubled) {
                // Convert screen space to texture space
                double tx = screenToTextureX(click.comp_4798(), frontSkinContainer);
                double ty = screenToTextureY(click.comp_4799(), frontSkinContainer);

                // if this point is inside the previously selected Rect bounds, see if we clicked on a handle!
                if (selected != null && selected.is_front) {
                    // Handle hits are only tested on the current selection, if it is a front rect.
                    // A hit keeps that rect selected so the drag resizes it instead of picking
                    // another rect.
                    selectedHandle = selected.detectHandleAt(selected.getX(), selected.getY(), selected.getWidth(), selected.getHeight(), tx, ty, HANDLE_SIZE);
                }

                // if no handle, do Rect selection
                if (selectedHandle == null) {
                    // Pressing outside every front rect leaves nothing selected.
                    selected = null;

                    for (AnatomyEditorRect rect : Rects) {
                        // The loop does not stop at the first hit, so when rects overlap the last
                        // one in the list wins, which is also the one drawn on top.
                        if (rect.containsPoint(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), tx, ty) && rect.is_front) {
                            selected = rect;
                        }
                    }
                }
                super.method_25402(click, doubled);
                // Returning true claims the press even when nothing was hit.
                return true;
            }

            @Override
            public boolean method_25406(class_11909 click) {
                if (selected != null) {
                    // Snapping first lets the clamp act on the final whole-pixel position that a
                    // later save writes out.
                    selected.snapToPixel();
                    selected.clampPositionToTextureBounds(steve_texture_width, steve_texture_height);
                }

                // Deselect the handle, if one was selected
                selectedHandle = null;

                super.method_25406(click);
                return true;
            }

            @Override
            public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
                if (selected != null) {
                    // Convert visual delta to texture delta
                    double dtx = deltaX / sizeMultiplier;
                    // Deltas arrive in screen pixels; at 7.25 screen pixels per texture pixel, a
                    // 14.5 px drag moves the rect by 2 texture pixels before snapping.
                    double dty = deltaY / sizeMultiplier;

                    // modify rect position if not handle dragged
                    if (selectedHandle == null) {
                        selected.moveBy(dtx, dty);
                        // Moving clamps right away, so a rect cannot be dragged outside the 16 by
                        // 32 area even mid-drag.
                        selected.clampPositionToTextureBounds(steve_texture_width, steve_texture_height);
                    }
                    else {
                        // Call the handle method
                        selected.ChangeHandlePosition(
                            selectedHandle,
                            dtx, dty,
                            steve_texture_width,
                            steve_texture_height
                        );
                    }
                }

                super.method_25403(click, deltaX, deltaY);
                return true;
            }
        };
        method_37063(frontSkinContainer);


        // Texture Screen of Back Texture
        this.backSkinContainer = new class_9017((int) back_x, padding, (int)textureWidth, (int)textureHeight, class_2561.method_43473()) {
            // no-op the barebones abstract methods
            @Override
            protected void method_47399(class_6382 builder) {}

            @Override
            protected int method_44395() {
                return 0;
            }

            @Override
            protected double method_44393() {
                return 0;
            }

            @Override
            public List<? extends class_364> method_25396() {
                return List.of();
            }

            @Override
            protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {

            }

            @Override
            public boolean method_25402(class_11909 click, boolean doubled) {
                double tx = screenToTextureX(click.comp_4798(), backSkinContainer);
                double ty = screenToTextureY(click.comp_4799(), backSkinContainer);

                // Mirrors the front handler with the is_front test inverted, so a selection in the
                // front view is never resized from here.
                if (selected != null && !selected.is_front) {
                    selectedHandle = selected.detectHandleAt(
                        selected.getX(),
                        selected.getY(),
                        selected.getWidth(),
                        selected.getHeight(),
                        tx, ty, HANDLE_SIZE
                    );
                }

                if (selectedHandle == null) {
                    selected = null;

                    for (AnatomyEditorRect rect : Rects) {
                        if (rect.containsPoint(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), tx, ty) && !rect.is_front) {
                            selected = rect;
                        }
                    }
                }
                super.method_25402(click, doubled);
                return true;
            }

            @Override
            public boolean method_25406(class_11909 click) {
                if (selected != null) {
                    selected.snapToPixel();
                    selected.clampPositionToTextureBounds(steve_texture_width, steve_texture_height);
                }

                // Deselect the handle, if one was selected
                selectedHandle = null;

                super.method_25406(click);
                return true;
            }

            @Override
            public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
                if (selected != null) {
                    // Convert visual delta to texture delta
                    double dtx = deltaX / sizeMultiplier;
                    double dty = deltaY / sizeMultiplier;

                    // modify rect position if not handle dragged
                    if (selectedHandle == null) {
                        selected.moveBy(dtx, dty);
                        selected.clampPositionToTextureBounds(steve_texture_width, steve_texture_height);
                    }
                    else {
                        // Call the handle method
                        selected.ChangeHandlePosition(
                            selectedHandle,
                            dtx, dty,
                            steve_texture_width, steve_texture_height
                        );
                    }
                }

                super.method_25403(click, deltaX, deltaY);
                return true;
            }
        };
        method_37063(backSkinContainer);

        // Left column for editor state
        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Save"), b -> { saveRectsToDisk(); })
                .method_46434(padding, padding, 40, this.field_22790 / 2 - padding)
                .method_46431()
        );
        // Cancel only calls method_25419; edits already made to the static list stay in memory
        // until the next load from disk replaces them.
        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(padding, this.field_22790 / 2 + padding, 40, this.field_22790 / 2 - padding)
                .method_46431()
        );

        // Right column for hard state
        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Done"), b -> {
                // Done saves before leaving, so the file matches what was on screen.
                saveRectsToDisk();
                method_25419();
            })
                .method_46434((this.field_22789  - padding - 40), padding, 40, this.field_22790 / 2 - padding)
                .method_46431()
        );
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), b -> {
            // Reset replaces the list in memory only; the file changes only through Save or Done.
            setToDefaultRects();
            }).method_46434((this.field_22789 - padding - 40), this.field_22790 / 2 + padding, 40, this.field_22790 / 2 - padding).method_46431()
        );
    }


    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Draws both textures, then the rect overlays, then the handles of the selection, and
        // finally calls super.
        final var tr = this.field_22787.field_1772;
        // Render everything
        context.method_25290(
            class_10799.field_56883,
            steve_front,
            frontSkinContainer.method_46426(),
            frontSkinContainer.method_46427(),
            (float) textureWidth,
            (float) textureHeight,
            (int) textureWidth,
            (int) textureHeight,
            (int) textureWidth,
            (int) textureHeight
        );

        context.method_25290(
            class_10799.field_56883,
            steve_back,
            backSkinContainer.method_46426(),
            backSkinContainer.method_46427(),
            (float) textureWidth,
            (float) textureHeight,
            (int) textureWidth,
            (int) textureHeight,
            (int) textureWidth,
            (int) textureHeight
        );

        // Render L and R notation
        context.method_27535(tr, class_2561.method_43470("R"), frontSkinContainer.method_46426() + 8, frontSkinContainer.method_46427(), 0xFFFFFFFF);
        // The far label is right-aligned by subtracting its measured width and the same 8 px inset
        // from the view width.
        context.method_27535(tr, class_2561.method_43470("L"), (int) (frontSkinContainer.method_46426() + (textureWidth - tr.method_1727("L") - 8.0)), frontSkinContainer.method_46427(), 0xFFFFFFFF);

        context.method_27535(tr, class_2561.method_43470("L"), backSkinContainer.method_46426() + 8, backSkinContainer.method_46427(), 0xFFFFFFFF);
        context.method_27535(tr, class_2561.method_43470("R"), (int) (backSkinContainer.method_46426() + (textureWidth - tr.method_1727("L") - 8.0)), backSkinContainer.method_46427(), 0xFFFFFFFF);

        // Render Region Overlays
        for (AnatomyEditorRect r : Rects) {
            // Clamping every frame keeps each rect inside the texture even when it came from a
            // file or a reset, before any pointer event touches it.
            r.clampPositionToTextureBounds(steve_texture_width, steve_texture_height);
            // Convert to screen coordinates
            double sx = textureToScreenX(r.getX(), r.is_front);
            // Y needs no side flag because both views share the same top edge.
            double sy = textureToScreenY(r.getY());
            double sw = r.getWidth() * sizeMultiplier;
            double sh = r.getHeight() * sizeMultiplier;

            // Round once for rendering
            int sxI = Math.round((float) sx);
            int syI = Math.round((float) sy);
            int swI = Math.round((float) sw);
            int shI = Math.round((float) sh);

            // Add a fill of 50% opacity of the color
            context.method_25294(sxI, syI, sxI + swI, syI + shI, 0x80EEEEEE);

            // Outline
            final int outlineColor = 0x80DDDDDD;
            // Four 1 px strips along the inside of the rounded box form the border, so the outline
            // never extends past the fill.
            context.method_25294(sxI, syI, sxI + swI, syI + 1, outlineColor);
            context.method_25294(sxI, syI + shI - 1, sxI + swI, syI + shI, outlineColor);
            context.method_25294(sxI, syI, sxI + 1, syI + shI, outlineColor);
            context.method_25294(sxI + swI - 1, syI, sxI + swI, syI + shI, outlineColor);

            // Draw region name
            // Get Region Name
            String text = r.assignedMuscle.name();
            // Get text sizes
            int textWidth  = tr.method_1727(text);
            // The label shrinks by the tighter of the two ratios; for a 29 by 44 px box and a
            // label measuring 58 by 9, min(0.5, 4.9) gives 0.5, and the later cap at 1.0 stops
            // short labels from growing.
            int textHeight = tr.field_2000;

            // Should give the direction to scale til it fits inside of our current box dimensions
            float scale = Math.min(
                (float) swI / textWidth,
                (float) shI / textHeight
            );

            // Never upscale past 1.0
            scale = Math.min(scale, 1.0f);

            // Text scaling with matrices
            context.method_51448().pushMatrix();
            // Translating to the box centre, scaling, then shifting back by half the unscaled text
            // size keeps the text centred at any scale; the push and pop keep this transform from
            // reaching later rects.
            context.method_51448().translate(
                sxI + (float) swI / 2,
                syI + (float) shI / 2
            );
            context.method_51448().scale(scale, scale);
            context.method_51448().translate(
                -(float) textWidth / 2,
                -(float) textHeight / 2
            );

            // Draw text at local origin
            context.method_25303(
                tr, text, 0, 0, 0xFFFFFFFF
            );

            context.method_51448().popMatrix();
        }

        // Draw selected Rect's handle
        if (selected != null) {
            // Handles are placed relative to the rounded rect origin rather than converted
            // separately, so they line up with the outline drawn above.
            double selSx = textureToScreenX(selected.getX(), selected.is_front);
            double selSy = textureToScreenY(selected.getY());

            int selSxI = Math.round((float) selSx);
            int selSyI = Math.round((float) selSy);

            // Draw a small square for each handle, relative to rect corners

            for (AnatomyEditorRect.Handle handle : AnatomyEditorRect.HANDLES) {
                // Calculate the center of the handle
                double[] position = selected.getSelectedHandleCenter(handle);

                // getSelectedHandleCenter returns texture coordinates; subtracting the rect origin
                // and scaling gives an offset in screen pixels, so a centre 4 texture pixels right
                // of the origin lands 29 px right at 7.25.
                double relScreenX = (position[0] - selected.getX()) * sizeMultiplier;
                double relScreenY = (position[1] - selected.getY()) * sizeMultiplier;
                // The drawn square spans HANDLE_SIZE screen pixels on each side of the centre, 2
                // by 2 px with the current value, while detectHandleAt receives the same value in
                // texture units.
                int x = selSxI + Math.round((float) relScreenX);
                int y = selSyI + Math.round((float) relScreenY);

                // fill with a 50% opacity gray
                context.method_25294(
                    x - HANDLE_SIZE,
                    y - HANDLE_SIZE,
                    x + HANDLE_SIZE,
                    y + HANDLE_SIZE,
                    0x80AAAAAA
                );
            }
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }
    // endregion

    public void method_25419() {
        // Returns to the screen passed to the constructor without saving.
        this.field_22787.method_1507(parent);
    }

    // region Coordinate Convertion

    private double screenToTextureX(double screenX, class_9017 container) {
        // Inverse of textureToScreenX: subtract the view's left edge, then divide by the
        // multiplier; at 7.25, a click 58 px into the view is texture x 8.
        return (screenX - container.method_46426()) / sizeMultiplier;
    }

    private double screenToTextureY(double screenY, class_9017 container) {
        return (screenY - container.method_46427()) / sizeMultiplier;
    }

    private double textureToScreenX(double tx, boolean isFront) {
        // The side flag picks which view's left edge to add, since front and back rects share the
        // same texture coordinate range.
        return tx * sizeMultiplier + (isFront ? frontSkinContainer.method_46426() : backSkinContainer.method_46426());
    }

    private double textureToScreenY(double ty) {
        // Uses padding as the top edge because both views are placed at y = padding in setup.
        return ty * sizeMultiplier + padding;
    }
    // endregion

    // region io methods
    //
    /// Call the json generator from gson
    public void saveRectsToDisk() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        try {
            // The whole static list is written at whatever length it has, and an existing file is
            // overwritten; a failure is only logged and leaves the list untouched.
            String json = gson.toJson(Rects);

            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, json, StandardCharsets.UTF_8);

            // Notify if success
            OWOIntegration.LOGGER.info("[OWO] Anatomy rects saved to {}", PATH.toAbsolutePath());
        }

        // Log if failure
        catch (IOException e) {
            OWOIntegration.LOGGER.error("[OWO] Failed to save anatomy rects to {}", PATH.toAbsolutePath(), e);
        }
    }

    /// Call the json loader from gson
    public static void loadRectsFromDisk() {
        // Static so it can run without a screen instance; each failure path returns or logs and
        // leaves Rects unchanged.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        try {
            // If no file, keep defaults
            if (!Files.exists(PATH)) {
                OWOIntegration.LOGGER.info("[OWO] Anatomy rects file not found at {}, keeping defaults.", PATH.toAbsolutePath());
                // With no file the list stays as it was, which is empty at first; the ten defaults
                // then come from validateRectCount during setup.
                return;
            }

            String json = Files.readString(PATH, StandardCharsets.UTF_8);

            Type type = new TypeToken<List<AnatomyEditorRect>>() {}.getType();
            // The TypeToken keeps the element type, so Gson builds AnatomyEditorRect objects
            // rather than generic maps.
            List<AnatomyEditorRect> list = gson.fromJson(json, type);

            // Gson returns null for an empty document, so both an empty file and an empty JSON
            // array end here.
            if (list == null || list.isEmpty()) {
                OWOIntegration.LOGGER.info("[OWO] Anatomy rects file was empty or invalid, keeping defaults.");
                return;
            }

            // Safety: ensure rects have a minimum size, whole pixel coordinates and a region
            for (AnatomyEditorRect r : list) {
                if (r == null) continue;
                r.enforceMinSize();
                r.snapToPixel();

                if (r.assignedMuscle == null) {
                    // A rect without a region gets the first BodyRegion constant, so later name()
                    // calls and the payload have a value.
                    r.assignedMuscle = BodyRegion.values()[0];
                }
            }

            // Replace the defaults
            Rects = new ArrayList<>(list);
            // The loaded list is accepted at any length; a list that is not exactly ten long is
            // replaced by defaults the next time the screen is set up.
            OWOIntegration.LOGGER.info("[OWO] Anatomy rects loaded from {}", PATH.toAbsolutePath());
        }
        catch (JsonSyntaxException e) {
            // Malformed JSON is logged with the exception, and the current list is kept.
            OWOIntegration.LOGGER.error("[OWO] Invalid JSON in anatomy rects file {}", PATH.toAbsolutePath(), e);
        }
        catch (IOException e) {
            OWOIntegration.LOGGER.error("[OWO] Failed to read anatomy rects from {}", PATH.toAbsolutePath(), e);
        }
    }

    public static void sendRectsToServer() {
        // Only the first ten entries are sent, in list order, and a shorter list sends fewer; the
        // list is not checked here, so it carries whatever the last load or edit left.
        List<AnatomyRectsC2SPayload.AnatomyRect> list = Rects.stream()
            .limit(10)
            .map(AnatomyEditorScreen::toSharedRect)
            .toList();

        ClientPlayNetworking.send(new AnatomyRectsC2SPayload(list));
        OWOIntegration.LOGGER.info("[OWO] Sent anatomy config to server.");
    }
    // endregion

    // Set the Rects to the default
    public void setToDefaultRects() {
        // Clearing the selection first stops the handlers and rendering from using a rect that is
        // no longer in the new list.
        selected = null;
        selectedHandle = null;

        // Coordinates are texture pixels in the 16 by 32 space: the front torso spans x 4 to 12
        // and y 8 to 20, with arms at x 0 to 4 and 12 to 16, while the back splits y 8 to 20 into
        // 7 and 5 pixel bands.
        Rects = new ArrayList<>(List.of(
            // Front of Torso
            new AnatomyEditorRect(4, 8, 4, 6, BodyRegion.PECTORAL_L, true),
            new AnatomyEditorRect(8, 8, 4, 6, BodyRegion.PECTORAL_R, true),

            // Front of arms
            new AnatomyEditorRect(0, 8, 4, 6, BodyRegion.ARM_L, true),
            new AnatomyEditorRect(12, 8, 4, 6, BodyRegion.ARM_R, true),

            // belly
            new AnatomyEditorRect(4, 14, 4, 6, BodyRegion.ABDOMINAL_L, true),
            new AnatomyEditorRect(8,14, 4, 6, BodyRegion.ABDOMINAL_R, true),

            // Back of Torso
            new AnatomyEditorRect(4, 8, 4, 7, BodyRegion.DORSAL_L, false),
            new AnatomyEditorRect(8, 8, 4, 7, BodyRegion.DORSAL_R, false),

            // Lower back
            new AnatomyEditorRect(4, 15, 4, 5, BodyRegion.LUMBAR_L, false),
            new AnatomyEditorRect(8, 15, 4, 5, BodyRegion.LUMBAR_R, false)
        ));
    }


    public void validateRectCount() {
        // Exactly ten is required, matching the ten defaults and the ten sent to the server; any
        // other size, including an empty list, discards the current rects.
        if (Rects.size() != 10) {
            OWOIntegration.LOGGER.warn("Rect list was {}, resetting to defaults.", Rects.size());
            setToDefaultRects();
        }
    }


    private static AnatomyRectsC2SPayload.AnatomyRect toSharedRect(AnatomyEditorRect r) {
        // Copies position, size, region and side field by field into the network record.
        return new AnatomyRectsC2SPayload.AnatomyRect(
            r.getX(), r.getY(), r.getWidth(), r.getHeight(),
            r.getAssignedMuscle(), r.is_front
        );
    }
}

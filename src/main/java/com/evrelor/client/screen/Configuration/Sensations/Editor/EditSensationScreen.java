/*
 * Shows an editor for one Sensation. The left holds a name field and a code editor; the right
 * holds front and back shirt images with per-region muscle overlays, plus play and stop buttons.
 * method_25426 computes the panel layout from the screen size and builds the widgets and the
 * Muscle list, which method_25394 then draws. Every code edit is saved at once through
 * SensationManager.saveScriptQuietly, and the play button loads the current text as the script and
 * runs it. method_25419 writes name and code back, saves the library and returns to parent; with a
 * null sensation the fields start empty and saving and playing do nothing.
 */
package com.evrelor.client.screen.Configuration.Sensations.Editor;

import com.evrelor.body.AllMuscles;
import com.evrelor.body.BodyRegion;
import com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment.CodeField;
import com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment.Logic.SensationManager;
import com.evrelor.client.screen.Configuration.Sensations.Tools.Muscle;
import com.evrelor.client.screen.Configuration.Sensations.Tools.Sensation;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class EditSensationScreen extends class_437 {
    private final class_437 parent;
    private final Sensation sensation;
    private class_342 nameField;
    private CodeField codeEditor;

    private final List<Muscle> muscles = new ArrayList<>();

    private static final class_2960 OWOSHIRT_FRONT = class_2960.method_60655("owointegration", "textures/gui/owoshirt_front.png");
    private static final class_2960 OWOSHIRT_BACK = class_2960.method_60655("owointegration", "textures/gui/owoshirt_back.png");

    private int padding;
    private int topBarHeight;
    private int rightPanelWidth;
    private int rightX, rightY, rightHeight;
    private int centerX, centerY, centerWidth, centerHeight;

    private int shirtX;
    private int shirtFrontY;
    private int shirtBackY;

    private static final int TEX_W = 64;
    private static final int TEX_H = 64;

    public EditSensationScreen(class_2561 text, class_437 parent, Sensation sensation) {
        super(text);
        this.parent = parent;
        this.sensation = sensation;
    }

    @Override
    protected void method_25426() {
        // If field_22789 is 400 and field_22790 is 300, this gives centerY 36, centerWidth 258,
        // centerHeight 260, rightX 266, shirtX 299, shirtFrontY 56 and shirtBackY 130. The three
        // paddings in centerWidth are the left edge, the gap to the right panel and the right
        // edge.
        padding = 4;
        topBarHeight = 28;
        rightPanelWidth = 130;

        centerX = padding;
        centerY = padding + topBarHeight + padding;
        centerWidth = this.field_22789 - rightPanelWidth - padding * 3;
        centerHeight = this.field_22790 - (topBarHeight + padding * 3);

        rightX = this.field_22789 - rightPanelWidth - padding;
        rightY = centerY;
        rightHeight = centerHeight;

        // The back image sits 10 pixels below the 64-pixel front image, and both are centred in
        // the right panel.
        shirtFrontY = rightY + 20;
        shirtBackY = shirtFrontY + TEX_H + 10;
        shirtX = rightX + (rightPanelWidth / 2) - (TEX_W / 2);

        nameField = new class_342(this.field_22787.field_1772, padding + 6, padding + 4, 150, 20, class_2561.method_43470("Name"));
        if (sensation != null)
            nameField.method_1852(sensation.getName());
        this.method_37063(nameField);

        // The stop lambda reads muscles when clicked, so it also covers the overlays added further
        // down.
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("⏹"), b -> {
                    SensationManager.stopAll();
                    for (Muscle m : muscles)
                        m.stop();
                }).method_46434(rightX + 65, rightY + rightHeight - 25, 55, 20).method_46431());

        // Clearing first keeps the list from doubling if method_25426 runs again.
        muscles.clear();

        BodyRegion[] frontRegions = new BodyRegion[] {
                BodyRegion.ABDOMINAL_L,
                BodyRegion.ABDOMINAL_R,
                BodyRegion.ARM_L,
                BodyRegion.ARM_R,
                BodyRegion.PECTORAL_L,
                BodyRegion.PECTORAL_R
        };
        // Each overlay uses the same rectangle as its shirt image and a texture named after the
        // lowercase region, so ABDOMINAL_L loads textures/gui/muscles/abdominal_l.png.
        for (BodyRegion r : frontRegions) {
            muscles.add(new Muscle(
                    r,
                    class_2960.method_60655("owointegration", "textures/gui/muscles/" + r.name().toLowerCase() + ".png"),
                    shirtX, shirtFrontY, TEX_W, TEX_H));
        }

        BodyRegion[] backRegions = new BodyRegion[] {
                BodyRegion.DORSAL_L,
                BodyRegion.DORSAL_R,
                BodyRegion.LUMBAR_L,
                BodyRegion.LUMBAR_R
        };
        for (BodyRegion r : backRegions) {
            muscles.add(new Muscle(
                    r,
                    class_2960.method_60655("owointegration", "textures/gui/muscles/" + r.name().toLowerCase() + ".png"),
                    shirtX, shirtBackY, TEX_W, TEX_H));
        }

        codeEditor = new CodeField(this.field_22787.field_1772, centerX + 5, centerY + 5, centerWidth - 10, centerHeight - 10,
                class_2561.method_43470("Code"));
        if (sensation != null)
            codeEditor.setText(sensation.getCode());

        // Fires on each change and stores the text under the sensation's id; with a null
        // sensation, edits stay only in the field.
        codeEditor.setChangedListener(newText -> {
            if (sensation != null) {
                SensationManager.saveScriptQuietly(sensation.getId(), newText);
            }
        });
        // Registered with method_25429 rather than method_37063, and drawn and given input
        // explicitly in method_25394, method_25400 and method_25404.
        this.method_25429(codeEditor);

        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("▶"), b -> {
                    if (sensation == null) return;
                    // setCode must come first because updateScript below reads the code back from
                    // sensation. All running sensations and overlays are stopped before the new
                    // script is loaded and run with the fixed test arguments.
                    sensation.setCode(codeEditor.getText());
                    SensationManager.stopAll();
                    for (Muscle m : muscles) {
                        m.stop();
                    }
                    SensationManager.updateScript(sensation.getId(), sensation.getCode());
                    SensationManager.executeSensationById(sensation.getId(), "test", 10f, 10f, AllMuscles.getAllMuscles());
                }).method_46434(rightX + 5, rightY + rightHeight - 25, 55, 20).method_46431());

    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF202020);

        context.method_25294(padding, padding, this.field_22789 - padding, padding + topBarHeight, 0xFF404040);

        context.method_25294(rightX, rightY, rightX + rightPanelWidth, rightY + rightHeight, 0xFF505050);

        context.method_25294(centerX, centerY, centerX + centerWidth, centerY + centerHeight, 0xFF303030);

        // Shirts are drawn first, then each muscle overlay with its getArgb colour, then the code
        // editor, and finally super's widgets.
        context.method_25290(class_10799.field_56883, OWOSHIRT_FRONT, shirtX, shirtFrontY, TEX_W, TEX_H, TEX_W, TEX_H,
                TEX_W,
                TEX_H);

        context.method_25290(class_10799.field_56883, OWOSHIRT_BACK, shirtX, shirtBackY, TEX_W, TEX_H, TEX_W, TEX_H,
                TEX_W,
                TEX_H);

        for (Muscle m : muscles) {
            context.method_25291(class_10799.field_56883, m.getMuscleTexture(), m.getX(), m.getY(), m.getWidth(),
                    m.getHeight(), TEX_W, TEX_H, TEX_W, TEX_H, m.getArgb());
        }

        codeEditor.method_25394(context, mouseX, mouseY, delta);

        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Returns the live list, not a copy, so callers see the same entries that method_25426
     * rebuilds.
     */
    public List<Muscle> getMuscles() {
        return muscles;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // Input goes to the code editor first and reaches super only when the editor returns
        // false.
        return codeEditor.method_25400(input) || super.method_25400(input);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        return codeEditor.method_25404(input) || super.method_25404(input);
    }

    @Override
    public void method_25419() {

        // The sensation takes the current name and code before addOrUpdateSensation and
        // updateScript, and saveLibrary runs last so the saved library includes them. The
        // codeEditor check also covers nameField, since both are built in method_25426.
        if (sensation != null && codeEditor != null) {
            sensation.setCode(codeEditor.getText());
            sensation.setName(nameField.method_1882());

            SensationManager.addOrUpdateSensation(sensation);
            SensationManager.updateScript(sensation.getId(), sensation.getCode());

            SensationManager.saveLibrary();

        }
        this.field_22787.method_1507(parent);
    }
}

/*
 * Holds the client's ray and particle tuning values in static fields and offers a screen of
 * sliders to edit them. Constructing the screen loads the JSON file into the statics, and each
 * slider writes its rounded value straight into its static when applied. Closing the screen writes
 * all values to the file and then sends them in one RayConfigC2SPayload if
 * class_310.method_1551().field_1687 is non-null. RayConfig is the Gson-shaped copy that moves
 * values between the statics and the file, and a load clamps the copied values through
 * sanitizeLoadedConfig. The inner SliderListWidget lays the sliders out as centered rows of one or
 * two.
 */
package com.evrelor.client.screen.Configuration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.evrelor.OWOIntegration;
import com.evrelor.client.screen.Configuration.AnatomyEditor.AnatomyEditorScreen;
import com.evrelor.client.screen.Configuration.Sensations.SensationsScreen;
import com.evrelor.network.RayConfigC2SPayload;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.DoubleConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_6379;
import net.minecraft.class_7842;
import net.minecraft.class_7847;
import net.minecraft.class_8132;
import net.minecraft.class_8667;

import org.jspecify.annotations.Nullable;

/**
 * The slider widgets and layout live on the instance and are rebuilt by method_25426, while the
 * configured values live in statics shared by every instance. A fresh screen therefore starts from
 * whatever the statics hold after its constructor's load attempt.
 */
@Environment(EnvType.CLIENT)
public class ConfigurationScreen extends class_437 {

    /**
     * Restored by method_25419. The two navigation buttons pass this screen, not parent, to the
     * screens they open, and resetConfiguration hands parent on to the replacement screen so
     * closing still leads to the same place.
     */
    private final class_437 parent;

    // ---- Ray config values ----
    public static double PLAYER_Y_OFFSET = 0.0D;
    public static double ATTACKER_Y_OFFSET = 0.0D;
    public static double X_RANDOMNESS_DEGREES = 15.0D;
    public static double Y_RANDOMNESS_DEGREES = 12.0D;
    public static double X_RANDOMNESS = 0.1D;
    public static double Y_RANDOMNESS = 0.1D;
    public static double Z_RANDOMNESS = 0.1D;
    public static double SPHERE_RADIUS = 0.35D;
    /**
     * These two are private, so only resetConfiguration and a file load set them; they are still
     * written to the file and included in the payload.
     */
    private static double MIN_ORIGIN_CHEST_FRACTION = 0.30D;
    private static double HITPOS_MIN_FRACTION = 0.20D;
    public static double HITBOX_WIDTH_SCALE = 1.40D;
    public static double RAY_LENGTH_MULTIPLIER = 2.0D;
    public static double RAY_VISUAL_MAX_DISTANCE = 64.0D;
    public static double RAY_END_DETECTION_CAP = 1.2D;
    public static double PROJECTILE_MAGNETISM = 0.1D;
    public static double TORSO_CENTER_FRACTION = 0.55D;

    // Visual tuning values
    public static float MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER = 0.1F;
    public static float RAY_VISUAL_DUST_SCALE_MULTIPLIER = 0.2F;
    public static float CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER = 0.22F;

    /**
     * Sliders edit each step between 0.001 and 0.05, while a loaded file is clamped to 0..1.
     */
    public static double MUSCLE_VISUAL_DUST_DISTANCE_STEP = 0.02D;
    public static double RAY_VISUAL_DUST_DISTANCE_STEP = 0.04D;
    public static double CIRCLE_VISUAL_DUST_DISTANCE_STEP = 0.04D;

    // ---- Config file location ----
    private static final Path PATH = FabricLoader.getInstance().getGameDir()
            .resolve("mods").resolve("OWO").resolve("Config").resolve("configurations.json");

    // Layout + list
    private class_8132 layout;
    /**
     * Null until method_25426 runs, which is why method_48640 and method_25394 test it before use.
     */
    private SliderListWidget list;

    // sliders
    private class_357 playerYOffsetSlider, attackerYOffsetSlider,
            xRandomnessDegreesSlider, yRandomnessDegreesSlider,
            xRandomnessSlider, yRandomnessSlider, zRandomnessSlider,
            rayLengthMultiplierSlider, rayEndDetectionCapSlider,
            projectileMagnetismSlider, torsoCenterFractionSlider;

    // visual sliders
    private class_357 muscleDustStepSlider, muscleDustSizeSlider;
    private class_357 circleDustStepSlider, circleDustSizeSlider;
    private class_357 rayDustStepSlider, rayDustSizeSlider;
    private class_357 rayVisualMaxDistanceSlider;

    /**
     * The load runs before method_25426 builds the sliders, so each slider's starting position and
     * label come from the file's values rather than the field initializers. A missing or
     * unreadable file leaves the statics as they were.
     */
    public ConfigurationScreen(class_2561 title, class_437 parent) {
        super(title);
        this.parent = parent;
        // Load from disk as early as possible to initialize fields
        loadConfigFromDisk();
    }

    /**
     * Rounds half up by scaling, e.g. round(2.345678, 2): mul is 100, 234.5678 rounds to 235,
     * giving 2.35. Slider labels and applied values both pass through here, so the number shown
     * equals the number stored.
     */
    private static double round(double v, int decimals) {
        double mul = Math.pow(10, decimals);
        return Math.round(v * mul) / mul;
    }

    /**
     * Linear interpolation from a fraction t to [min, max], e.g. map(0, 64, 0.25) = 16.0; t
     * outside 0..1 extrapolates.
     */
    private static double map(double min, double max, double t) {
        return min + t * (max - min);
    }

    /**
     * Inverse of map, giving the starting fraction for a new slider, e.g. invMap(0.5, 4.0, 2.0) =
     * 1.5 / 3.5 ≈ 0.4286. An empty range returns 0 instead of dividing by zero, and a value
     * outside [min, max] yields a fraction outside 0..1 because nothing clamps it here.
     */
    private static double invMap(double min, double max, double v) {
        if (max == min)
            return 0.0D;
        return (v - min) / (max - min);
    }

    /**
     * Builds the whole widget tree on each call: a stack with the title and two navigation
     * buttons, the slider list, and a stack with Reset All and a close button. The slider fields
     * are replaced by new widgets built from the current statics, so applied values survive but
     * the widget objects do not.
     */
    @Override
    protected void method_25426() {
        this.layout = new class_8132(this, 61, 64);

        var headerStack = this.layout.method_48992(class_8667.method_52741().method_52735(8));
        headerStack.method_52738(new class_7842(this.field_22785, this.field_22793), class_7847::method_46467);

        // Opening either navigation screen does not go through method_25419, so nothing is saved
        // or sent at that point; the statics keep any applied slider values.
        class_8667 navButtons = headerStack.method_52736(class_8667.method_52742().method_52735(8));
        navButtons.method_52736(class_4185.method_46430(class_2561.method_43470("Anatomy Editor"),
                b -> this.field_22787.method_1507(new AnatomyEditorScreen(class_2561.method_43470("Anatomy"), this)))
                .method_46432(150).method_46431());
        navButtons.method_52736(class_4185.method_46430(class_2561.method_43470("Sensations"),
                b -> this.field_22787.method_1507(new SensationsScreen(class_2561.method_43470("Sensations"), this)))
                .method_46432(150).method_46431());

        // The sliders must exist before the rows below are added, because the rows wrap them with
        // List.of, which throws NullPointerException on a null element.
        createMainSliders();
        createVisualSliders();

        // Sized from this.layout here, then forced to a fixed width by method_48640.
        this.list = this.layout.method_48999(new SliderListWidget(this.field_22787, this.field_22789, this.layout.method_57727(), this.layout.method_48998()));

        // Row 1: Player Y Offset | Attacker Y Offset
        list.addEntry(playerYOffsetSlider, attackerYOffsetSlider);
        
        // Row 2: Yaw Randomness | Pitch Randomness
        list.addEntry(xRandomnessDegreesSlider, yRandomnessDegreesSlider);
        
        // Rows 3-5: Eyes X / Y / Z Randomness, one per row
        list.addSingleEntry(xRandomnessSlider);
        list.addSingleEntry(yRandomnessSlider);
        list.addSingleEntry(zRandomnessSlider);
        
        // Row 6: Length Multiplier | Ray End Cap
        list.addEntry(rayLengthMultiplierSlider, rayEndDetectionCapSlider);
        
        // Row 7: Projectile Magnetism | Torso Center Fraction
        list.addEntry(projectileMagnetismSlider, torsoCenterFractionSlider);
        
        // Row 8: Muscle Dust Step | Muscle Dust Size
        list.addEntry(muscleDustStepSlider, muscleDustSizeSlider);
        
        // Row 9: Circle Dust Step | Circle Dust Size
        list.addEntry(circleDustStepSlider, circleDustSizeSlider);
        
        // Row 10: Ray Dust Step | Ray Dust Size
        list.addEntry(rayDustStepSlider, rayDustSizeSlider);
        
        // Row 11: Render Distance (single centered entry)
        list.addSingleEntry(rayVisualMaxDistanceSlider);

        // Reset All rewrites the statics and the file and swaps in a new screen; the second button
        // runs method_25419, the same path as closing, so it saves and sends.
        class_8667 bottom = this.layout.method_48996(class_8667.method_52741().method_52735(4));
        bottom.method_52738(class_4185.method_46430(class_2561.method_43470("Reset All"), b -> resetConfiguration()).method_46432(208).method_46431(), class_7847::method_46467);
        bottom.method_52738(class_4185.method_46430(class_5244.field_24334, b -> this.method_25419()).method_46432(208).method_46431(), class_7847::method_46467);

        // Registers each widget the layout holds through method_37063, then positions everything
        // once.
        this.layout.method_48206(widget -> this.method_37063(widget));
        this.method_48640();
    }

    /**
     * this.list is only set after this.layout, so the second block can use this.layout without its
     * own null check. The list is forced to 360 pixels and centered: with field_22789 at 854, x
     * becomes (854 - 360) / 2 = 247, while its height and y still come from the layout.
     */
    @Override
    protected void method_48640() {
        if (this.layout != null) {
            this.layout.method_48222();
        }
        if (this.list != null) {
            int listWidth = 360;
            this.list.method_55445(listWidth, this.layout.method_57727());
            this.list.method_46421((this.field_22789 - listWidth) / 2);
            this.list.method_46419(this.layout.method_48998());
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        if (this.list != null) {
            this.list.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /**
     * The file is written first, so a skipped send still leaves the values saved, and only then is
     * the parent screen restored.
     */
    @Override
    public void method_25419() {
        // Save current values to disk then send to server
        saveConfigToDisk();
        sendConfigToServer();
        this.field_22787.method_1507(this.parent);
    }

    // ----------- Reset handling -----------
    public void resetConfiguration() {

        // ---- Ray config defaults ----
        PLAYER_Y_OFFSET = 0.0D;
        // These numbers repeat the field initializers one for one; a changed default has to be
        // changed in both places for a reset to match a first run without a file.
        ATTACKER_Y_OFFSET = 0.0D;
        X_RANDOMNESS_DEGREES = 15.0D;
        Y_RANDOMNESS_DEGREES = 12.0D;
        X_RANDOMNESS = 0.1D;
        Y_RANDOMNESS = 0.1D;
        Z_RANDOMNESS = 0.1D;
        // SPHERE_RADIUS, HITBOX_WIDTH_SCALE and the two private fractions have no slider here, so
        // on this screen only this reset and a file load change them.
        SPHERE_RADIUS = 0.35D;
        MIN_ORIGIN_CHEST_FRACTION = 0.30D;
        HITPOS_MIN_FRACTION = 0.20D;
        HITBOX_WIDTH_SCALE = 1.40D;
        RAY_LENGTH_MULTIPLIER = 2.0D;
        RAY_END_DETECTION_CAP = 1.2D;
        PROJECTILE_MAGNETISM = 0.1D;
        TORSO_CENTER_FRACTION = 0.55D;

        // ---- Visual defaults ----
        MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER = 0.1F;
        RAY_VISUAL_DUST_SCALE_MULTIPLIER = 0.2F;
        CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER = 0.22F;
        MUSCLE_VISUAL_DUST_DISTANCE_STEP = 0.02D;
        RAY_VISUAL_DUST_DISTANCE_STEP = 0.04D;
        CIRCLE_VISUAL_DUST_DISTANCE_STEP = 0.04D;
        RAY_VISUAL_MAX_DISTANCE = 64.0D;

        // The reset is saved but not sent; the server receives it only when the replacement screen
        // closes through method_25419. That screen's constructor reloads this file, so its sliders
        // start at the defaults.
        saveConfigToDisk();

        // Refresh UI
        class_310.method_1551().method_1507(new ConfigurationScreen(this.field_22785, this.parent));
    }

    /**
     * Each slider captures its range, precision and a setter lambda, so applying writes straight
     * into the matching static. Yaw spans 0..180 and pitch 0..150 at one decimal.
     */
    private void createMainSliders() {
        this.playerYOffsetSlider = createSlider("Player's Y Offset", -1.0D, 1.0D, PLAYER_Y_OFFSET, 150, 2,
                v -> PLAYER_Y_OFFSET = v);
        this.attackerYOffsetSlider = createSlider("Attacker's Y Offset", -1.0D, 1.0D, ATTACKER_Y_OFFSET, 150, 2,
                v -> ATTACKER_Y_OFFSET = v);

        this.xRandomnessDegreesSlider = createSlider("Yaw Randomness", 0.0D, 180.0D, X_RANDOMNESS_DEGREES, 150, 1,
                v -> X_RANDOMNESS_DEGREES = v);
        this.yRandomnessDegreesSlider = createSlider("Pitch Randomness", 0.0D, 150.0D, Y_RANDOMNESS_DEGREES, 150, 1,
                v -> Y_RANDOMNESS_DEGREES = v);

        // Width 310 equals two 150-wide sliders plus the 10-pixel gap Entry leaves between them,
        // so single rows line up with paired rows.
        this.xRandomnessSlider = createSlider("Eyes X Randomness", 0.0D, 1.0D, X_RANDOMNESS, 310, 2,
                v -> X_RANDOMNESS = v);
        this.yRandomnessSlider = createSlider("Eyes Y Randomness", 0.0D, 1.0D, Y_RANDOMNESS, 310, 2,
                v -> Y_RANDOMNESS = v);
        this.zRandomnessSlider = createSlider("Eyes Z Randomness", 0.0D, 1.0D, Z_RANDOMNESS, 310, 2,
                v -> Z_RANDOMNESS = v);

        this.rayLengthMultiplierSlider = createSlider("Length Multiplier", 0.5D, 4.0D, RAY_LENGTH_MULTIPLIER, 150, 2,
                v -> RAY_LENGTH_MULTIPLIER = v);
        this.rayEndDetectionCapSlider = createSlider("Ray End Cap", 0.5D, 2.0D, RAY_END_DETECTION_CAP, 150, 2,
                v -> RAY_END_DETECTION_CAP = v);
        this.projectileMagnetismSlider = createSlider("Magnetism", 0.0D, 1.0D, PROJECTILE_MAGNETISM, 150, 2,
                v -> PROJECTILE_MAGNETISM = v);
        this.torsoCenterFractionSlider = createSlider("Torso Fraction", 0.0D, 1.0D, TORSO_CENTER_FRACTION, 150, 2,
                v -> TORSO_CENTER_FRACTION = v);
    }

    /**
     * Every dust step shares the 0.001..0.05 range and every dust size the 0.01..0.5 range, all
     * shown to three decimals.
     */
    private void createVisualSliders() {
        // ranges
        double dustMin = 0.001D, dustMax = 0.05D;
        double sizeMin = 0.01D, sizeMax = 0.5D;

        this.muscleDustStepSlider = createSlider("Muscle Dust Step", dustMin, dustMax, MUSCLE_VISUAL_DUST_DISTANCE_STEP,
                150, 3, v -> MUSCLE_VISUAL_DUST_DISTANCE_STEP = v);
        // The scale statics are float, so the applied double is rounded first and then narrowed to
        // the nearest float.
        this.muscleDustSizeSlider = createSlider("Muscle Dust Size", sizeMin, sizeMax,
                MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER, 150, 3, v -> MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER = (float) v);

        this.circleDustStepSlider = createSlider("Circle Dust Step", dustMin, dustMax,
                CIRCLE_VISUAL_DUST_DISTANCE_STEP, 150, 3, v -> CIRCLE_VISUAL_DUST_DISTANCE_STEP = v);
        this.circleDustSizeSlider = createSlider("Circle Dust Size", sizeMin, sizeMax,
                CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER, 150, 3, v -> CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER = (float) v);

        this.rayDustStepSlider = createSlider("Ray Dust Step", dustMin, dustMax, RAY_VISUAL_DUST_DISTANCE_STEP, 150, 3,
                v -> RAY_VISUAL_DUST_DISTANCE_STEP = v);
        this.rayDustSizeSlider = createSlider("Ray Dust Size", sizeMin, sizeMax, RAY_VISUAL_DUST_SCALE_MULTIPLIER, 150,
                3, v -> RAY_VISUAL_DUST_SCALE_MULTIPLIER = (float) v);

        // Covers 0..64 at one decimal, e.g. a slider position of 0.25 applies 16.0.
        this.rayVisualMaxDistanceSlider = createSlider("Max Render Dist", 0.0D, 64.0D, RAY_VISUAL_MAX_DISTANCE, 310, 1,
                v -> RAY_VISUAL_MAX_DISTANCE = v);
    }

    // Creates a slider whose 0..1 value is mapped onto [min, max] and rounded
    private class_357 createSlider(String label, double min, double max, double current, int width,
            int precision, DoubleConsumer applier) {
        // The anonymous subclass keeps the 0..1 position in field_22753 and turns it into a value
        // with map, then round, in both overrides: method_25346 only rewrites the label, and
        // method_25344 hands the value to applier. For Length Multiplier (0.5..4.0, precision 2),
        // position 0.5 gives 0.5 + 0.5 × 3.5 = 2.25, shown as "Length Multiplier: 2.25" and stored
        // as 2.25.
        return new class_357(0, 0, width, 20,
                class_2561.method_43470(label + ": " + ConfigurationScreen.round(current, precision)),
                ConfigurationScreen.invMap(min, max, current)) {
            @Override
            protected void method_25346() {
                double v = ConfigurationScreen.map(min, max, this.field_22753);
                v = ConfigurationScreen.round(v, precision);
                this.method_25355(class_2561.method_43470(label + ": " + v));
            }

            @Override
            protected void method_25344() {
                double v = ConfigurationScreen.map(min, max, this.field_22753);
                v = ConfigurationScreen.round(v, precision);
                applier.accept(v);
            }
        };
    }

    // ---------------- Networking ----------------

    public static void sendConfigToServer() {
        // Returns without sending or logging when field_1687 is null; method_25419 has already
        // saved by then, so the values still reach the file.
        if (class_310.method_1551().field_1687 == null)
            return;

        // Arguments are positional, so their order has to match the RayConfigC2SPayload
        // constructor: sixteen ray doubles, then the three float scale multipliers, then the three
        // double distance steps, 22 values in all.
        var payload = new RayConfigC2SPayload(PLAYER_Y_OFFSET, ATTACKER_Y_OFFSET, X_RANDOMNESS_DEGREES,
                Y_RANDOMNESS_DEGREES, X_RANDOMNESS, Y_RANDOMNESS, Z_RANDOMNESS, SPHERE_RADIUS,
                MIN_ORIGIN_CHEST_FRACTION, HITPOS_MIN_FRACTION, HITBOX_WIDTH_SCALE, RAY_LENGTH_MULTIPLIER,
                RAY_VISUAL_MAX_DISTANCE, RAY_END_DETECTION_CAP, PROJECTILE_MAGNETISM, TORSO_CENTER_FRACTION,
                MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER, RAY_VISUAL_DUST_SCALE_MULTIPLIER,
                CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER, MUSCLE_VISUAL_DUST_DISTANCE_STEP, RAY_VISUAL_DUST_DISTANCE_STEP,
                CIRCLE_VISUAL_DUST_DISTANCE_STEP);

        ClientPlayNetworking.send(payload);
        OWOIntegration.LOGGER.info("[OWO] Sent ray config to server.");
    }

    // ---------------- Persistence helpers ----------------

    @Environment(EnvType.CLIENT)
    public static class RayConfig {
        /**
         * Gson maps these fields by name, so the JSON keys are these exact upper-case identifiers,
         * and renaming a field leaves existing files' key unread. A key absent from the file
         * leaves the field at 0.
         */
        public double PLAYER_Y_OFFSET;
        public double ATTACKER_Y_OFFSET;
        public double X_RANDOMNESS_DEGREES;
        public double Y_RANDOMNESS_DEGREES;
        public double X_RANDOMNESS;
        public double Y_RANDOMNESS;
        public double Z_RANDOMNESS;
        public double SPHERE_RADIUS;
        public double MIN_ORIGIN_CHEST_FRACTION;
        public double HITPOS_MIN_FRACTION;
        public double HITBOX_WIDTH_SCALE;
        public double RAY_LENGTH_MULTIPLIER;
        public double RAY_VISUAL_MAX_DISTANCE;
        public double RAY_END_DETECTION_CAP;
        public double PROJECTILE_MAGNETISM;
        public double TORSO_CENTER_FRACTION;

        public float MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER;
        public float RAY_VISUAL_DUST_SCALE_MULTIPLIER;
        public float CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER;
        public double MUSCLE_VISUAL_DUST_DISTANCE_STEP;
        public double RAY_VISUAL_DUST_DISTANCE_STEP;
        public double CIRCLE_VISUAL_DUST_DISTANCE_STEP;

        /**
         * Snapshots every static, the two private fractions included, so the file holds the same
         * set of values the payload carries.
         */
        public static RayConfig fromCurrent() {
            RayConfig c = new RayConfig();
            c.PLAYER_Y_OFFSET = ConfigurationScreen.PLAYER_Y_OFFSET;
            c.ATTACKER_Y_OFFSET = ConfigurationScreen.ATTACKER_Y_OFFSET;
            c.X_RANDOMNESS_DEGREES = ConfigurationScreen.X_RANDOMNESS_DEGREES;
            c.Y_RANDOMNESS_DEGREES = ConfigurationScreen.Y_RANDOMNESS_DEGREES;
            c.X_RANDOMNESS = ConfigurationScreen.X_RANDOMNESS;
            c.Y_RANDOMNESS = ConfigurationScreen.Y_RANDOMNESS;
            c.Z_RANDOMNESS = ConfigurationScreen.Z_RANDOMNESS;
            c.SPHERE_RADIUS = ConfigurationScreen.SPHERE_RADIUS;
            c.MIN_ORIGIN_CHEST_FRACTION = ConfigurationScreen.MIN_ORIGIN_CHEST_FRACTION;
            c.HITPOS_MIN_FRACTION = ConfigurationScreen.HITPOS_MIN_FRACTION;
            c.HITBOX_WIDTH_SCALE = ConfigurationScreen.HITBOX_WIDTH_SCALE;
            c.RAY_LENGTH_MULTIPLIER = ConfigurationScreen.RAY_LENGTH_MULTIPLIER;
            c.RAY_VISUAL_MAX_DISTANCE = ConfigurationScreen.RAY_VISUAL_MAX_DISTANCE;
            c.RAY_END_DETECTION_CAP = ConfigurationScreen.RAY_END_DETECTION_CAP;
            c.PROJECTILE_MAGNETISM = ConfigurationScreen.PROJECTILE_MAGNETISM;
            c.TORSO_CENTER_FRACTION = ConfigurationScreen.TORSO_CENTER_FRACTION;

            c.MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER = ConfigurationScreen.MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER;
            c.RAY_VISUAL_DUST_SCALE_MULTIPLIER = ConfigurationScreen.RAY_VISUAL_DUST_SCALE_MULTIPLIER;
            c.CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER = ConfigurationScreen.CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER;

            c.MUSCLE_VISUAL_DUST_DISTANCE_STEP = ConfigurationScreen.MUSCLE_VISUAL_DUST_DISTANCE_STEP;
            c.RAY_VISUAL_DUST_DISTANCE_STEP = ConfigurationScreen.RAY_VISUAL_DUST_DISTANCE_STEP;
            c.CIRCLE_VISUAL_DUST_DISTANCE_STEP = ConfigurationScreen.CIRCLE_VISUAL_DUST_DISTANCE_STEP;
            return c;
        }

        /**
         * Copies every field back, so a missing key sets its static to 0 instead of keeping the
         * default; e.g. no HITBOX_WIDTH_SCALE key yields 0, which sanitizeLoadedConfig lifts to
         * 0.01. Clamping comes last because it works on the statics, not on this object.
         */
        public void applyToStatics() {
            ConfigurationScreen.PLAYER_Y_OFFSET = this.PLAYER_Y_OFFSET;
            ConfigurationScreen.ATTACKER_Y_OFFSET = this.ATTACKER_Y_OFFSET;
            ConfigurationScreen.X_RANDOMNESS_DEGREES = this.X_RANDOMNESS_DEGREES;
            ConfigurationScreen.Y_RANDOMNESS_DEGREES = this.Y_RANDOMNESS_DEGREES;
            ConfigurationScreen.X_RANDOMNESS = this.X_RANDOMNESS;
            ConfigurationScreen.Y_RANDOMNESS = this.Y_RANDOMNESS;
            ConfigurationScreen.Z_RANDOMNESS = this.Z_RANDOMNESS;
            ConfigurationScreen.SPHERE_RADIUS = this.SPHERE_RADIUS;
            ConfigurationScreen.MIN_ORIGIN_CHEST_FRACTION = this.MIN_ORIGIN_CHEST_FRACTION;
            ConfigurationScreen.HITPOS_MIN_FRACTION = this.HITPOS_MIN_FRACTION;
            ConfigurationScreen.HITBOX_WIDTH_SCALE = this.HITBOX_WIDTH_SCALE;
            ConfigurationScreen.RAY_LENGTH_MULTIPLIER = this.RAY_LENGTH_MULTIPLIER;
            ConfigurationScreen.RAY_VISUAL_MAX_DISTANCE = this.RAY_VISUAL_MAX_DISTANCE;
            ConfigurationScreen.RAY_END_DETECTION_CAP = this.RAY_END_DETECTION_CAP;
            ConfigurationScreen.PROJECTILE_MAGNETISM = this.PROJECTILE_MAGNETISM;
            ConfigurationScreen.TORSO_CENTER_FRACTION = this.TORSO_CENTER_FRACTION;

            ConfigurationScreen.MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER = this.MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER;
            ConfigurationScreen.RAY_VISUAL_DUST_SCALE_MULTIPLIER = this.RAY_VISUAL_DUST_SCALE_MULTIPLIER;
            ConfigurationScreen.CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER = this.CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER;

            ConfigurationScreen.MUSCLE_VISUAL_DUST_DISTANCE_STEP = this.MUSCLE_VISUAL_DUST_DISTANCE_STEP;
            ConfigurationScreen.RAY_VISUAL_DUST_DISTANCE_STEP = this.RAY_VISUAL_DUST_DISTANCE_STEP;
            ConfigurationScreen.CIRCLE_VISUAL_DUST_DISTANCE_STEP = this.CIRCLE_VISUAL_DUST_DISTANCE_STEP;

            // Sanitize values loaded from file (clamp to valid ranges)
            ConfigurationScreen.sanitizeLoadedConfig();
        }
    }

    /**
     * Serializes a fresh snapshot and overwrites the whole file each time; nothing is merged with
     * its previous contents.
     */
    public static void saveConfigToDisk() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            String json = gson.toJson(RayConfig.fromCurrent());
            // The directory chain is created first so the very first save can write the file. An
            // IOException is logged and leaves the in-memory values as they are.
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            OWOIntegration.LOGGER.error("[OWO] Failed to save ray config to {}", PATH.toAbsolutePath(), e);
        }
    }

    /**
     * applyToStatics runs only after the whole file has parsed into a RayConfig, so a broken file
     * never half-applies and every failure leaves the statics untouched.
     */
    public static void loadConfigFromDisk() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            if (!Files.exists(PATH)) {
                OWOIntegration.LOGGER.info("[OWO] Ray config file not found at {}, keeping defaults.",
                        PATH.toAbsolutePath());
                return;
            }
            String json = Files.readString(PATH, StandardCharsets.UTF_8);
            // Gson returns null for an empty file, which the check below treats like a missing
            // one.
            RayConfig cfg = gson.fromJson(json, RayConfig.class);
            if (cfg == null) {
                OWOIntegration.LOGGER.info("[OWO] Ray config file was empty or invalid, keeping defaults.");
                return;
            }
            cfg.applyToStatics();
            OWOIntegration.LOGGER.info("[OWO] Ray config loaded from {}", PATH.toAbsolutePath());
        } catch (JsonSyntaxException e) {
            OWOIntegration.LOGGER.error("[OWO] Invalid JSON in ray config file {}", PATH.toAbsolutePath(), e);
        } catch (IOException e) {
            OWOIntegration.LOGGER.error("[OWO] Failed to read ray config from {}", PATH.toAbsolutePath(), e);
        }
    }

    /**
     * Sanitize values read from disk to keep them in valid ranges and avoid
     * propagating obviously invalid entries to the server/simulation.
     */
    private static void sanitizeLoadedConfig() {
        X_RANDOMNESS = clamp(X_RANDOMNESS, 0.0D, 1.0D);
        Y_RANDOMNESS = clamp(Y_RANDOMNESS, 0.0D, 1.0D);
        Z_RANDOMNESS = clamp(Z_RANDOMNESS, 0.0D, 1.0D);

        // Degrees are clamped to 0..360, a wider band than the sliders' 0..180 and 0..150.
        X_RANDOMNESS_DEGREES = clamp(X_RANDOMNESS_DEGREES, 0.0D, 360.0D);
        Y_RANDOMNESS_DEGREES = clamp(Y_RANDOMNESS_DEGREES, 0.0D, 360.0D);

        MUSCLE_VISUAL_DUST_DISTANCE_STEP = clamp(MUSCLE_VISUAL_DUST_DISTANCE_STEP, 0.0D, 1.0D);
        RAY_VISUAL_DUST_DISTANCE_STEP = clamp(RAY_VISUAL_DUST_DISTANCE_STEP, 0.0D, 1.0D);
        CIRCLE_VISUAL_DUST_DISTANCE_STEP = clamp(CIRCLE_VISUAL_DUST_DISTANCE_STEP, 0.0D, 1.0D);

        // Clamped as double and narrowed back to float, e.g. 12.5 from the file becomes 10.0F.
        MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER = (float) clamp(MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER, 0.0D, 10.0D);
        RAY_VISUAL_DUST_SCALE_MULTIPLIER = (float) clamp(RAY_VISUAL_DUST_SCALE_MULTIPLIER, 0.0D, 10.0D);
        CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER = (float) clamp(CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER, 0.0D, 10.0D);

        // The lower bound is 0.01 rather than 0, as for HITBOX_WIDTH_SCALE below, so a file
        // holding 0 or a negative number ends up small but positive.
        RAY_LENGTH_MULTIPLIER = clamp(RAY_LENGTH_MULTIPLIER, 0.01D, 100.0D);
        RAY_VISUAL_MAX_DISTANCE = clamp(RAY_VISUAL_MAX_DISTANCE, 0.0D, 4096.0D);

        PROJECTILE_MAGNETISM = clamp(PROJECTILE_MAGNETISM, 0.0D, 1.0D);
        TORSO_CENTER_FRACTION = clamp(TORSO_CENTER_FRACTION, 0.0D, 1.0D);

        SPHERE_RADIUS = clamp(SPHERE_RADIUS, 0.0D, 10.0D);
        HITBOX_WIDTH_SCALE = clamp(HITBOX_WIDTH_SCALE, 0.01D, 10.0D);
    }

    /**
     * NaN is caught first because Math.max and Math.min would pass it through, so it becomes min.
     * Otherwise, e.g. clamp(1.7, 0, 1) = 1 and clamp(-3, 0.01, 100) = 0.01.
     */
    private static double clamp(double v, double min, double max) {
        if (Double.isNaN(v))
            return min;
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Scrolling list whose rows each hold one or two of the screen's sliders; as an inner class
     * its rows can read the list's x and field_22758 when centering.
     */
    @Environment(EnvType.CLIENT)
    private class SliderListWidget extends class_4265<SliderListWidget.Entry> {
        public SliderListWidget(class_310 client, int width, int height, int y) {
            super(client, width, height, y, 25);
            this.field_22744 = false;
        }

        /**
         * Both arguments must be non-null, since List.of rejects null.
         */
        public void addEntry(class_357 left, class_357 right) {
            this.method_25321(new Entry(List.of(left, right)));
        }

        public void addSingleEntry(class_357 slider) {
            this.method_25321(new Entry(List.of(slider)));
        }

        /**
         * Same sizing as in method_48640, without the horizontal centering.
         */
        public void method_57712(int width, class_8132 layout) {
            this.method_55445(width, layout.method_57727());
            this.method_46419(layout.method_48998());
        }

        /**
         * Measured from the list's left edge by field_22758 minus 6, the same field Entry treats
         * as the list's width; with x 247 and 360 this returns 601.
         */
        protected int method_65507() {
            return this.method_46426() + this.field_22758 - 6;
        }

        public @Nullable class_364 method_25399() {
            return super.method_25336();
        }

        @Environment(EnvType.CLIENT)
        private class Entry extends class_4265.class_4266<Entry> {
            /**
             * Sliders in draw order; a row with any count other than one or two draws nothing.
             */
            private final List<class_357> sliders;

            public Entry(List<class_357> sliders) {
                this.sliders = sliders;
            }

            /**
             * Positions are reassigned on every draw from the row's current y, so sliders follow
             * the row whenever it moves. With centerX 427 and this file's 150-wide sliders, a pair
             * spans 272..422 and 432..582, and a centered 310-wide single spans 272..582, the same
             * outer edges.
             */
            public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float tickDelta) {
                int y = this.method_46427();
                int centerX = SliderListWidget.this.method_46426() + SliderListWidget.this.field_22758 / 2;

                if (sliders.size() == 2) {
                    sliders.get(0).method_46421(centerX - 155);
                    sliders.get(1).method_46421(centerX + 5);
                    sliders.get(0).method_46419(y);
                    sliders.get(1).method_46419(y);
                    sliders.get(0).method_25394(context, mouseX, mouseY, tickDelta);
                    sliders.get(1).method_25394(context, mouseX, mouseY, tickDelta);
                } else if (sliders.size() == 1) {
                    var s = sliders.get(0);
                    s.method_46421(centerX - s.method_25368() / 2);
                    s.method_46419(y);
                    s.method_25394(context, mouseX, mouseY, tickDelta);
                }
            }

            /**
             * Both overrides return the same list, so whatever the row draws is exactly what these
             * two methods report.
             */
            public List<? extends class_364> method_25396() {
                return sliders;
            }

            public List<? extends class_6379> method_37025() {
                return sliders;
            }
        }
    }
}

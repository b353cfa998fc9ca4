/*
 * Holds one shared OWOConfig, stores it as pretty-printed JSON at
 * mods/OWO/Config/owo_integration.json under the game directory, and copies its values into static
 * runtime fields. load reads or creates the file, clamps each numeric setting via applyToRuntime,
 * then writes the clamped values back. Direct edits to CONFIG reach the runtime fields only
 * through applyToRuntime and reach disk only through save.
 */
package com.evrelor.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrelor.OWOIntegration;
import com.evrelor.client.OWOIntegrationClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class OWOConfigManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getGameDir()
            .resolve("mods").resolve("OWO").resolve("Config").resolve("owo_integration.json");

    /**
     * load replaces this instance, so a reference held elsewhere does not see later loads.
     */
    public static OWOConfig CONFIG = new OWOConfig();

    private OWOConfigManager() {
    }

    /** Load config from disk or create default */
    public static void load() {
        try {
            if (Files.exists(PATH)) {
                String json = Files.readString(PATH);
                // Gson builds the object through its no-argument constructor, so fields missing
                // from the JSON keep their defaults. An empty file parses to null and falls back
                // to a fresh config.
                CONFIG = GSON.fromJson(json, OWOConfig.class);
                if (CONFIG == null) CONFIG = new OWOConfig();
            } else {
                // A missing file is written with the default values, and its directories are
                // created.
                save();
            }
        } catch (Exception e) {
            OWOIntegration.LOGGER.error("[OWO] Failed to load config, using defaults", e);
            CONFIG = new OWOConfig();
            save();
        }
        // Clamping runs on every path, so the runtime statics never receive out-of-range values,
        // and the clamped values are saved back.
        applyToRuntime();
        save();
        if (CONFIG.debug) {
            OWOIntegration.LOGGER.info("[OWO] Config loaded from {}", PATH.toAbsolutePath());
        }
    }

    /** Save config to disk */
    public static void save() {
        try {
            String json = GSON.toJson(CONFIG);
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, json);
            if (CONFIG.debug) {
                OWOIntegration.LOGGER.info("[OWO] Config saved to {}", PATH.toAbsolutePath());
            }
        } catch (IOException e) {
            // Only I/O failures are caught; the in-memory config stays unchanged when writing
            // fails.
            OWOIntegration.LOGGER.error("[OWO] Failed to save config", e);
        }
    }

    /** Push loaded config values to runtime statics */
    public static void applyToRuntime() {
        CONFIG.masterIntensity = clamp(CONFIG.masterIntensity, 0.0, 2.0);
        CONFIG.muscleXRandomness = clamp(CONFIG.muscleXRandomness, 0.0, 1.0);
        CONFIG.muscleYRandomness = clamp(CONFIG.muscleYRandomness, 0.0, 1.0);
        CONFIG.playerYOffset = clamp(CONFIG.playerYOffset, -2.0, 2.0);
        CONFIG.rayExtension = clamp(CONFIG.rayExtension, 0.0, 10.0);
        CONFIG.debugRayStep = clamp(CONFIG.debugRayStep, 0.01, 1.0);
        // The config holds a multiplier (1.0 = 100 %); the runtime value is in percent.
        OWOIntegrationClient.MASTER_INTENSITY = CONFIG.masterIntensity * 100.0;
        OWOIntegration.RAY_EXTENSION = CONFIG.rayExtension;
        OWOIntegration.DEBUG_RAY_STEP = CONFIG.debugRayStep;
        OWOIntegration.DEBUG = CONFIG.debug;
    }

    private static double clamp(double v, double min, double max) {
        // NaN fails both comparisons below, so it is mapped to the lower bound here; a NaN
        // debugRayStep becomes 0.01.
        if (Double.isNaN(v)) return min;
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }
}

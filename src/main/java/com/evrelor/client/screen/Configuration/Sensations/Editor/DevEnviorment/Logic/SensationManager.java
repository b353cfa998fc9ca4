/*
 * Keeps the sensation library as a static list saved as pretty-printed JSON under the game
 * directory, beside a concurrent map from sensation id to compiled script. Loading reads the file
 * and then recompiles every entry; adding or updating writes the file and recompiles only that
 * entry. Every compile passes the sensation's intensity times 200 and the master intensity cast to
 * int. Only compiles that give a non-null, non-empty script are cached, and damage events run
 * every cached script.
 */
package com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment.Logic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrelor.OWOIntegration;
import com.evrelor.body.BodyRegion;
import com.evrelor.client.screen.Configuration.Sensations.Tools.Sensation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public class SensationManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path SAVE_PATH = FabricLoader.getInstance().getGameDir()
            .resolve("mods")
            .resolve("OWO")
            .resolve("Config")
            .resolve("Sensations")
            .resolve("sensations_code.json");

    /**
     * This is not final because loadLibrary replaces it, and the getters hand out this live list.
     */
    private static List<Sensation> sensationLibrary = new ArrayList<>();
    /**
     * Holds an entry only for scripts that compiled to something non-empty.
     */
    private static final Map<String, HapticScript> compiledScriptsById = new ConcurrentHashMap<>();

    private static final SensationCompiler compiler = new SensationCompiler();

    private long busyUntil = 0;
    private int currentPriority = Integer.MAX_VALUE;

    public static void loadLibrary() {
        try {
            // When the file is missing, the library and cache stay as they were.
            if (Files.exists(SAVE_PATH)) {
                String json = Files.readString(SAVE_PATH);
                sensationLibrary = GSON.fromJson(json, new TypeToken<List<Sensation>>() {
                }.getType());
                // Gson gives null for empty input, so an empty file becomes an empty library.
                if (sensationLibrary == null) sensationLibrary = new ArrayList<>();
                OWOIntegration.LOGGER.info("[OWO] Loaded {} sensations.", sensationLibrary.size());
                compileAll();
            }
        } catch (Exception e) {
            OWOIntegration.LOGGER.error("[OWO] Failed to load library", e);
        }
    }

    public static void saveLibrary() {
        try {
            Files.createDirectories(SAVE_PATH.getParent());
            String json = GSON.toJson(sensationLibrary);
            Files.writeString(SAVE_PATH, json);
        } catch (Exception e) {
            OWOIntegration.LOGGER.error("[OWO] Failed to save sensation library", e);
        }
    }


    /**
     * Stores and saves the code without recompiling, so the cached script stays the old one until
     * an update or compileAll. An unknown id is ignored.
     */
    public static void saveScriptQuietly(String id, String rawCode) {
        Sensation s = getSensationById(id);
        if (s != null) {
            s.setCode(rawCode);
            saveLibrary();
        }
    }

    public static void updateScript(String id, String rawCode) {
        Sensation s = getSensationById(id);
        if (s != null) {
            s.setCode(rawCode);
            // Passes the same object back in, so it is found by id and replaced in place before
            // the save and recompile.
            if (addOrUpdateSensation(s)) OWOIntegration.LOGGER.info("[OWO] Successfully updated and recompiled sensation ID: {}", id);
        } else {
            OWOIntegration.LOGGER.error("[OWO] Could not find sensation with ID: {}", id);
        }
    }

    public static void onPlayerTakeDamage(String damageType, float scaledAmount, float realAmount, List<BodyRegion> activeRegions) {
        // Values of a ConcurrentHashMap come back in no fixed order, so scripts fire in no
        // particular sequence.
        for (HapticScript script : compiledScriptsById.values()) {
            if (script != null && !script.isEmpty()) {
                script.execute(damageType, scaledAmount, realAmount, activeRegions);
            }
        }
    }

    public static void executeSensationById(String id, String damageType, float scaledAmount, float realAmount, List<BodyRegion> activeRegions) {
        Sensation s = getSensationById(id);
        if (s == null) return;

        HapticScript compiled = compiledScriptsById.get(id);

        if (compiled == null) {
            try {
                // An intensity of 0.5 gives 100.0, and 0.25 gives 50.0.
                float sensationIntensityPercent = s.getIntensity() * 200.0f;
                int master = (int) com.evrelor.client.OWOIntegrationClient.MASTER_INTENSITY;

                compiled = compiler.compile(s.getCode(), sensationIntensityPercent, master);

                // A null or empty result is not cached, so every later call for this id compiles
                // again.
                if (compiled != null && !compiled.isEmpty()) {
                    compiledScriptsById.put(id, compiled);
                }
            } catch (Exception e) {
                OWOIntegration.LOGGER.error("[OWO] Failed to compile sensation ID: {}", id, e);
                // On a compile exception nothing runs.
                return;
            }
        }

        if (compiled != null && !compiled.isEmpty()) {
            compiled.execute(damageType, scaledAmount, realAmount, activeRegions);
        }
    }

    public static void stopAll() {
        SensationCompiler.reset();
    }

    public static List<Sensation> getLibrary() {
        return sensationLibrary;
    }

    /**
     * Finds the entry by id with a linear search. A match is replaced at the same position, and
     * anything new is added at the end. The file is saved before compiling, so the new code is
     * stored even if it fails to compile. Returns true whenever the compile throws nothing, even
     * if the result is empty.
     */
    public static boolean addOrUpdateSensation(Sensation s) {
        int index = -1;
        for (int i = 0; i < sensationLibrary.size(); i++) {
            if (sensationLibrary.get(i).getId().equals(s.getId())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            sensationLibrary.add(s);
        } else {
            sensationLibrary.set(index, s);
        }
        saveLibrary();

        try {
            float sensationIntensityPercent = s.getIntensity() * 200.0f;
            int master = (int) com.evrelor.client.OWOIntegrationClient.MASTER_INTENSITY;

            HapticScript compiled = compiler.compile(s.getCode(), sensationIntensityPercent, master);
            if (compiled != null && !compiled.isEmpty()) {
                compiledScriptsById.put(s.getId(), compiled);
            } else {
                // A null or empty result drops the old entry, and so does an exception.
                compiledScriptsById.remove(s.getId());
            }
            return true;
        } catch (Exception e) {
            compiledScriptsById.remove(s.getId());
            OWOIntegration.LOGGER.error("[OWO] Failed to compile sensation ID: {}", s.getId(), e);
            return false;
        }
    }

    public static Sensation getSensationByName(String name) {
        for (Sensation s : sensationLibrary) {
            // Names are matched exactly and with case, and the first match wins.
            if (s.getName().equals(name)) return s;
        }
        return null;
    }

    public static Sensation getSensationById(String id) {
        for (Sensation s : sensationLibrary) {
            if (s.getId().equals(id)) return s;
        }
        return null;
    }

    public static void removeSensationById(String id) {
        // Removes every entry with this id, not just the first.
        sensationLibrary.removeIf(s -> s.getId().equals(id));
        compiledScriptsById.remove(id);
        saveLibrary();
    }

    public static List<Sensation> getAllSensations() {
        return sensationLibrary;
    }

    public static void compileAll() {
        // Clearing first means any sensation that now fails or compiles to nothing has no entry
        // left.
        compiledScriptsById.clear();
        for (Sensation s : sensationLibrary) {
            try {
                float sensationIntensityPercent = s.getIntensity() * 200.0f;
                int master = (int) com.evrelor.client.OWOIntegrationClient.MASTER_INTENSITY;

                HapticScript compiled = compiler.compile(s.getCode(), sensationIntensityPercent, master);
                if (compiled != null && !compiled.isEmpty()) {
                    compiledScriptsById.put(s.getId(), compiled);
                }
            } catch (Exception e) {
                OWOIntegration.LOGGER.error("[OWO] Failed to compile sensation ID: {}", s.getId(), e);
            }
        }
    }
}

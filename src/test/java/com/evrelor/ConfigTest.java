/*
 * Writes raw JSON to owo_integration.json, runs OWOConfigManager.load, then checks both the
 * runtime values it applied and the file it saved back. The game is launched once, without the
 * release. After each test the defaults are restored in memory, applied and saved, so the next
 * test starts from a default file and default runtime values.
 */
package com.evrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrelor.client.OWOIntegrationClient;
import com.evrelor.client.config.OWOConfig;
import com.evrelor.client.config.OWOConfigManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** owo_integration.json as client start loads it (OWOIntegrationClient calls OWOConfigManager.load first). */
class ConfigTest {
    static final Path FILE = Game.OWO.resolve("Config/owo_integration.json");

    @BeforeAll
    static void launch() {
        Game.launch();
    }

    @AfterEach
    void restore() {
        // CONFIG is replaced before applyToRuntime so the runtime fields take the defaults, and
        // save then overwrites whatever file the test left behind.
        OWOConfigManager.CONFIG = new OWOConfig();
        OWOConfigManager.applyToRuntime();
        OWOConfigManager.save();
    }

    /**
     * The Config directory is created first because the game directory starts empty. The file is
     * read again after load, so the caller sees what load saved back rather than what was written.
     */
    static JsonObject load(String json) throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json);
        OWOConfigManager.load();
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }

    @Test
    void multiplierBecomesPercentAndDebugIsApplied() throws Exception {
        // The multiplier 1.5 appears as the percentage 150 in MASTER_INTENSITY.
        load("{\"masterIntensity\": 1.5, \"debug\": true}");
        assertEquals(150, OWOIntegrationClient.MASTER_INTENSITY, 1e-9);
        assertTrue(OWOIntegration.DEBUG);
    }

    @Test
    void outOfRangeValuesAreClampedAndSavedBackAndABadFileGivesDefaults() throws Exception {
        // The clamping traced here: masterIntensity 5 becomes 2.0 (200 percent), rayExtension -1
        // becomes 0, NaN debugRayStep becomes 0.01, and playerYOffset -3 becomes -2.0.
        JsonObject saved = load("{\"masterIntensity\": 5, \"rayExtension\": -1, \"debugRayStep\": NaN, \"playerYOffset\": -3}");
        assertEquals(200, OWOIntegrationClient.MASTER_INTENSITY, 1e-9);
        assertEquals(0, OWOIntegration.RAY_EXTENSION);
        assertEquals(0.01, OWOIntegration.DEBUG_RAY_STEP);
        assertEquals(2.0, saved.get("masterIntensity").getAsDouble());
        assertEquals(0.0, saved.get("rayExtension").getAsDouble());
        assertEquals(0.01, saved.get("debugRayStep").getAsDouble());
        assertEquals(-2.0, saved.get("playerYOffset").getAsDouble());
        // "{oops" cannot be parsed, so load falls back to the defaults: 100 percent at runtime and
        // a saved multiplier of 1.0.
        saved = load("{oops");
        assertEquals(100, OWOIntegrationClient.MASTER_INTENSITY, 1e-9);
        assertEquals(1.0, saved.get("masterIntensity").getAsDouble());
    }
}

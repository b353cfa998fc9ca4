/*
 * Drives the OWO Integration menu and its Advance Configurations screen with Game.run input lines,
 * then checks the screen dump, client statics, JSON files and the server's stored values. Each
 * test opens the menu through menu(), and restore() runs after every test to return the client
 * config, the ray configuration file and the server's copy to the release defaults, so no test
 * inherits another's changes.
 */
package com.evrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrelor.client.OWOIntegrationClient;
import com.evrelor.client.config.OWOConfig;
import com.evrelor.client.config.OWOConfigManager;
import com.evrelor.client.screen.OWOIntegrationScreen;
import com.evrelor.client.screen.Configuration.ConfigurationScreen;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_357;
import net.minecraft.client.main.Main;

/** The OWO Integration and Configuration screens, driven by input lines. */
class MenuTest {
    static final Path RAY = Game.OWO.resolve("Config/configurations.json");
    /**
     * Path.of throws NullPointerException when the owo.release property is unset, so the class
     * fails to load without it.
     */
    static final Path DEFAULTS = Path.of(System.getProperty("owo.release"), "Config/configurations.json");

    @BeforeAll
    static void launch() {
        Game.launchWithRelease();
    }

    @AfterEach
    void restore() throws Exception {
        Game.client().method_1507(null);
        OWOConfigManager.CONFIG = new OWOConfig();
        OWOConfigManager.applyToRuntime();
        OWOConfigManager.save();
        // The copy must come before loadConfigFromDisk so the ConfigurationScreen statics read the
        // defaults, and sendConfigToServer must follow it so the server's per-player values, which
        // the Y offset test checks, are reset too.
        Files.copy(DEFAULTS, RAY, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ConfigurationScreen.loadConfigFromDisk();
        ConfigurationScreen.sendConfigToServer();
    }

    static OWOIntegrationScreen menu() {
        Game.run("options", "click OWO Integration Menu");
        // The cast throws ClassCastException if the clicks left some other screen open.
        return (OWOIntegrationScreen) Game.client().field_1755;
    }

    static JsonObject json(Path p) throws Exception {
        return JsonParser.parseString(Files.readString(p)).getAsJsonObject();
    }

    @Test
    void masterSliderSetsIntensityAndLabelAndDoneSavesIt() throws Exception {
        class_357 s = menu().masterIntensitySlider;
        // Clicks at 0.75 of the way along the slider, past an inset of 4 at each end; the test
        // expects that point to read 150%.
        String dump = Game.run("click " + (s.method_46426() + 4 + (s.method_25368() - 8) * 0.75) + " " + (s.method_46427() + 10), "screen");
        assertTrue(dump.contains("Slider \"Master Intensity: 150%\""), dump);
        assertEquals(150, OWOIntegrationClient.MASTER_INTENSITY, 0.5);
        Game.run("click Done");
        // The runtime value is a percent, 150, while the file stores the fraction 1.5, hence the
        // smaller tolerance.
        assertEquals(1.5, json(Game.OWO.resolve("Config/owo_integration.json")).get("masterIntensity").getAsDouble(), 0.005);
    }

    @Test
    void failedConnectMarksBadOctetsRedUntilTheNextEdit() {
        var field = menu().IpTextInputWidget;
        String at = "click " + (field.method_46426() + field.method_25368() - 5) + " " + (field.method_46427() + 5);
        String dump = Game.run(at, "type 1.2.300.4", "click Connect", "screen");
        // Of the four octets only 300 exceeds 255, so only it is expected to get the red markup in
        // the dump.
        assertTrue(dump.contains("\"1.2.[#FF5555]300[/].4\""), dump);
        dump = Game.run(at, "type 5", "screen");
        // Repeating the same click before typing 5 is expected to append it, and that single edit
        // clears the red even though 300 is still out of range.
        assertTrue(dump.contains("\"1.2.300.45\""), dump);
        assertFalse(dump.contains("#FF5555"), dump);
    }

    @Test
    void movedSliderAndDoneWriteTheFileAndTheServerStoresIt() throws Exception {
        menu();
        String dump = Game.run("click Advance Configurations", "click 180 75", "screen");
        assertTrue(dump.contains("Slider \"Player's Y Offset: 0.66\""), dump);
        Game.run("click Done");
        // No delta is given, so the file must hold exactly the double 0.66.
        assertEquals(0.66, json(RAY).get("PLAYER_Y_OFFSET").getAsDouble());
        Game.waitFor(() -> OWOIntegration.PLAYER_RAY_CONFIG.get(Main.player.method_5667()).playerYOffset() == 0.66, "the server storing 0.66");
    }

    @Test
    void resetAllRestoresTheDefaultsOnDisk() throws Exception {
        // Non-default values are saved first so the file differs from DEFAULTS, and the final
        // equality can hold only if Reset All rewrites it.
        ConfigurationScreen.PLAYER_Y_OFFSET = -0.5;
        ConfigurationScreen.SPHERE_RADIUS = 1;
        ConfigurationScreen.saveConfigToDisk();
        menu();
        String dump = Game.run("click Advance Configurations", "click Reset All", "screen");
        assertTrue(dump.contains("Slider \"Player's Y Offset: 0.0\""), dump);
        // Compared as parsed JsonObjects, so whitespace differences between the two files don't
        // matter.
        assertEquals(json(DEFAULTS), json(RAY));
    }
}

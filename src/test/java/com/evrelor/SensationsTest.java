/*
 * Drives the Sensations and Presets screens with Game.run lines, as a player would, and checks the
 * outcome in the screen dump and in the library JSON and preset files. open() resets the library
 * to arrow, fall and lava before navigating through the menus, so each test starting there begins
 * with those three in that order; close() clears the screen after every test. Tests that add
 * preset files delete them again, and saved(), names() and presets() read the disk back through
 * Gson and Files.
 */
package com.evrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment.Logic.SensationManager;
import com.evrelor.client.screen.Configuration.Sensations.PresetsScreen;
import com.evrelor.client.screen.Configuration.Sensations.Tools.Sensation;
import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_357;

/** The Sensations and Presets screens, driven as a player; what they change is read back from the files. */
class SensationsTest {
    private static final Path LIBRARY = Game.OWO.resolve("Config/Sensations/sensations_code.json");
    private static final Path PRESETS = Game.OWO.resolve("Config/Sensations/presets");

    @BeforeAll
    static void launch() {
        Game.launchWithRelease();
    }

    @AfterEach
    void close() {
        Game.client().method_1507(null);
    }

    /** Opens the Sensations screen on a library of arrow, fall and lava, then runs the lines. */
    private static String open(String... lines) {
        // Resetting the library first makes arrow the first entry, which the slider and delete
        // tests rely on.
        Game.library(Game.sensation("arrow", 0.5f), Game.sensation("fall", 0.5f), Game.sensation("lava", 0.5f));
        return Game.run(Stream.concat(Stream.of("options", "click OWO Integration Menu", "click Advance Configurations", "click Sensations"),
                Stream.of(lines)).toArray(String[]::new));
    }

    private static List<Sensation> saved() throws Exception {
        // Parsed as an array of Sensation, so the file must hold a JSON list; names() keeps the
        // file's order.
        return Arrays.asList(new Gson().fromJson(Files.readString(LIBRARY), Sensation[].class));
    }

    private static List<String> names() throws Exception {
        return saved().stream().map(Sensation::getName).toList();
    }

    @Test
    void searchFiltersTheList() {
        // The query LA is expected to match lowercase lava, so the filter ignores case.
        String out = open("click Search...", "type LA", "screen");
        assertTrue(out.contains("Label \"lava\""), out);
        assertFalse(out.contains("Label \"arrow\"") || out.contains("Label \"fall\""), out);
        // After ✎ and ESCAPE, the screen returned to must still hold LA in the search field and
        // still hide arrow.
        out = Game.run("click ✎", "key ESCAPE", "screen");
        assertTrue(out.contains("TextField \"Search...\" text=\"LA\"") && !out.contains("Label \"arrow\""), out);
    }

    @Test
    void theWheelScrollsThePresetListToRowsBelowIt() throws Exception {
        // Ten empty preset files, p10 to p19, lengthen the list; p19.json is the row the scroll
        // must bring into view.
        for (int i = 10; i < 20; i++) Files.writeString(PRESETS.resolve("p" + i + ".json"), "[]");
        try {
            String out = open("click Presets", "scroll 200 100 -20", "wait 1", "screen");
            // (?s) lets .* cross lines, while [^\n]* keeps the visible flag on p19.json's own
            // line.
            assertTrue(out.matches("(?s).*Label \"p19.json\" [^\n]* visible\n.*"), out);
        } finally {
            // The finally block removes the ten files even when the assertion fails.
            for (int i = 10; i < 20; i++) Files.delete(PRESETS.resolve("p" + i + ".json"));
        }
    }

    @Test
    void addCreatesASavedSensation() throws Exception {
        open("click + Add Sensation");
        assertEquals(4, names().size());
        // The new entry is expected fourth, after arrow, fall and lava, with the custom_ prefix.
        assertTrue(names().get(3).startsWith("custom_"), names().toString());
    }

    @Test
    void theIntensitySliderChangesTheSavedIntensity() throws Exception {
        open();
        class_339 s = (class_339) Game.client().field_1755.method_25396().stream().filter(e -> e instanceof class_357).findFirst().get();
        // A click at 0.25 of the way along the first slider, past an inset of 4 at each end, is
        // expected to show 50% while the file stores 0.25 for the first sensation.
        String out = Game.run("click " + (s.method_46426() + 4 + (s.method_25368() - 8) * 0.25) + " " + (s.method_46427() + 10), "screen");
        assertTrue(out.contains("\"Intensity: 50%\""), out);
        assertEquals(0.25f, saved().get(0).getIntensity());
    }

    @Test
    void deleteRemovesTheSensation() throws Exception {
        open("click 🗑");
        // Clicking 🗑 is expected to remove arrow, the first entry, leaving the other two in order.
        assertEquals(List.of("fall", "lava"), names());
    }

    @Test
    void aPresetIsCreatedRenamedSelectedSetAndDeleted() throws Exception {
        // default.json holds only fall, so a new preset is expected to start with that one
        // sensation.
        Files.writeString(PRESETS.resolve("default.json"), new Gson().toJson(List.of(Game.sensation("fall", 0.5f))));
        // Opening ✎ on the new preset_ entry and leaving with ESCAPE must return to PresetsScreen
        // with no rename prompt left in the dump.
        String out = open("click Presets", "click + Create Preset", "click Search...", "type preset_", "click ✎", "key ESCAPE", "screen");
        assertTrue(Game.client().field_1755 instanceof PresetsScreen && !out.contains("New preset name"), out);
        Game.run("click ✎", "click New preset name", "key ctrl+A", "type boss", "key ENTER");
        assertTrue(Files.exists(PRESETS.resolve("boss.json")));
        // ctrl+A selects the old name so boss replaces it; the listing then holds only boss.json
        // and default.json, so the rename moved the file rather than copying it.
        assertEquals(List.of("boss.json", "default.json"), presets());
        out = Game.run("click Search...", "key ctrl+A", "type boss", "click ✔", "screen");
        // Choosing ✔ on boss loads it, so the library becomes just fall, taken from default.json
        // when the preset was created.
        assertEquals(List.of("fall"), names());
        assertTrue(out.contains("Label \"fall\"") && !out.contains("Label \"arrow\""), out);
        Game.run("click + Add Sensation", "click Set to Preset");
        // Set to Preset writes the current library, fall plus the newly added sensation, into
        // boss.json, giving 2 entries.
        assertEquals(2, new Gson().fromJson(Files.readString(PRESETS.resolve("boss.json")), Sensation[].class).length);
        Game.run("click Presets", "click Search...", "type boss", "click 🗑");
        assertFalse(Files.exists(PRESETS.resolve("boss.json")));
        // default.json goes back to an empty list for the tests that follow.
        Files.writeString(PRESETS.resolve("default.json"), "[]");
    }

    @Test
    void aPresetCreatedWithNoDefaultIsAnEmptyLibrary() throws Exception {
        Game.library(Game.sensation("arrow", 0.5f));
        Files.deleteIfExists(PRESETS.resolve("default.json"));
        // Opened directly with method_1507 instead of through open(), so the library keeps only
        // arrow.
        Game.client().method_1507(new PresetsScreen(class_2561.method_43470("Presets"), null));
        Game.run("click + Create Preset", "click Search...", "type preset_", "click ✔");
        // The preset_ files are deleted before the assertions, so they are gone even when a check
        // fails.
        for (String p : presets()) if (p.startsWith("preset_")) Files.delete(PRESETS.resolve(p));
        assertEquals(List.of(), SensationManager.getAllSensations());
        // With no default.json, selecting the new preset must leave an empty library both in
        // SensationManager and on disk.
        assertEquals("[]", Files.readString(LIBRARY));
    }

    private static List<String> presets() throws Exception {
        // try-with-resources closes the directory stream that Files.list keeps open.
        try (Stream<Path> files = Files.list(PRESETS)) {
            return files.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }
}

/*
 * Drives the Anatomy Editor and the Edit Sensation screen through Game.run input lines. It checks
 * what lands in anatomy.json and sensations_code.json, which script error the screen shows under
 * the pointer, and what the helper log receives when a sensation plays or stops. The game is
 * launched with the release, so the helper is linked. Each test closes the open screen afterwards
 * so the next one starts from no screen.
 */
package com.evrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrelor.client.screen.Configuration.ConfigurationScreen;
import com.evrelor.client.screen.Configuration.Sensations.Editor.EditSensationScreen;
import com.evrelor.client.screen.Configuration.Sensations.SensationsScreen;
import com.evrelor.client.screen.Configuration.Sensations.Tools.Muscle;
import com.evrelor.client.screen.Configuration.Sensations.Tools.Sensation;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_2561;

/** The Anatomy Editor and the Edit Sensation screen's code editor, driven as a player. */
class EditorTest {
    @BeforeAll
    static void launch() {
        Game.launchWithRelease();
    }

    @AfterEach
    void close() {
        Game.client().method_1507(null);
    }

    /**
     * Reads anatomy.json from disk on every call and returns x, y, width and height of the first
     * entry whose assignedMuscle matches. It fails with the region name if no entry matches.
     */
    private static List<Double> rect(String region) throws Exception {
        for (JsonElement e : JsonParser.parseString(Files.readString(Game.OWO.resolve("Config/AnatomyEditor/anatomy.json"))).getAsJsonArray()) {
            var o = e.getAsJsonObject();
            if (o.get("assignedMuscle").getAsString().equals(region))
                return List.of(o.get("x").getAsDouble(), o.get("y").getAsDouble(), o.get("width").getAsDouble(), o.get("height").getAsDouble());
        }
        throw new AssertionError(region);
    }

    /**
     * The sensation is saved as a one-entry library before the screen opens, so the manager has it
     * loaded. The screen is then shown directly, without going through the menus.
     */
    private static EditSensationScreen edit(String code) {
        Sensation s = new Sensation("edited", 0.5f);
        s.setCode(code);
        Game.library(s);
        EditSensationScreen screen = new EditSensationScreen(class_2561.method_43470("Edit"), null, s);
        Game.client().method_1507(screen);
        return screen;
    }

    @Test
    void draggingARectMovesItAndAHandleResizesItSavedBySaveAndDone() throws Exception {
        // PECTORAL_L is texture (4, 8, 4x6); the front figure starts at x 93, y 4, 7.25 screen px per texture px.
        Game.run("options", "click OWO Integration Menu", "click Advance Configurations", "click Anatomy Editor",
                "click Reset", "drag 136 84 136 113", "click Save");
        // The drag moved 29 screen px down; at 7.25 px per texture px that is exactly 4, so y goes
        // from 8 to 12 and the size stays the same. Save wrote it to disk.
        assertEquals(List.of(4.0, 12.0, 4.0, 6.0), rect("PECTORAL_L"));
        // 151, 134 is the moved rect's bottom-right corner (93 + 8 × 7.25 = 151, and 4 + 18 × 7.25
        // = 134.5). Moving 14 and 15 px is about 1.93 and 2.07 texture px, both 2, so the size
        // becomes 6 by 8. Done saves and returns to the configuration screen.
        Game.run("drag 151 134 165 149", "click Done");
        assertEquals(List.of(4.0, 12.0, 6.0, 8.0), rect("PECTORAL_L"));
        assertTrue(Game.client().field_1755 instanceof ConfigurationScreen);
        // Reset followed by Cancel must leave the saved rect untouched.
        Game.run("click Anatomy Editor", "click Reset", "click Cancel");
        assertEquals(List.of(4.0, 12.0, 6.0, 8.0), rect("PECTORAL_L"));
        // Reset followed by Done saves the default rect back.
        Game.run("click Anatomy Editor", "click Reset", "click Done");
        assertEquals(List.of(4.0, 8.0, 4.0, 6.0), rect("PECTORAL_L"));
        assertTrue(rect("DORSAL_L").get(1) < rect("LUMBAR_L").get(1), "the upper back lies above the lower back");
    }

    @Test
    void typingInTheCodeEditorSavesTheCodeAndTheNameAndShowsScriptErrors() throws Exception {
        Game.library(Game.sensation("arrow", 0.5f));
        // Clicking at 100, 70 puts the caret in the code editor. END then ENTER opens a new line
        // after it, and the typed call carries one extra ')'.
        Game.run("options", "click OWO Integration Menu", "click Advance Configurations", "click Sensations", "click ✎",
                "click 100 70", "key END", "key ENTER", "type PlaySensation(all, 50, 80, 100, 0, 0, 0, 1))",
                "click Name", "key ctrl+A", "type renamed");
        String line = "PlaySensation(all, 50, 80, 100, 0, 0, 0, 1)";
        // 13 is the editor's text left edge as these tests use it, so the pointer lands 2 px past
        // the end of the typed line.
        int x = 13 + Game.client().field_1772.method_1727(line) + 2;
        String out = Game.run("scroll " + x + " 80 0", "screen");
        assertTrue(out.contains("Unmatched closing parenthesis ')'."), out);
        // JSON escapes the newlines, so this finds the typed line between the previous line's
        // "1);" and the closing brace. It shows the code was saved while typing, before the screen
        // was left.
        assertTrue(Files.readString(Game.OWO.resolve("Config/Sensations/sensations_code.json")).contains("1);\\n" + line + ")\\n    }"));
        // ESCAPE goes back to the sensations list, and by then the new name must be saved too.
        Game.run("key ESCAPE");
        assertTrue(Game.client().field_1755 instanceof SensationsScreen);
        assertTrue(Files.readString(Game.OWO.resolve("Config/Sensations/sensations_code.json")).contains("\"name\": \"renamed\""));
    }

    @Test
    void playSendsTheScriptToTheHelperAndLightsTheMusclesUntilStop() throws Exception {
        // The first call lasts 2000 ms. The second should only follow it, so Stop pressed before
        // then must keep frequency 90 from ever reaching the helper.
        EditSensationScreen screen = edit("OnDamage() {\n    if (type == 'test') {\n        PlaySensation(regions, 40, 80, 2000, 0, 0, 0, 1);\n"
                + "        PlaySensation(regions, 90, 60, 100, 0, 0, 0, 1);\n    }\n}");
        // The log length marks where this test's messages begin, so logSince sees only what
        // follows.
        int mark = Game.log().length();
        Game.run("click ▶");
        Game.waitFor(() -> Game.logSince(mark).contains("\"freq\":40"), "the first sensation");
        assertTrue(Game.logSince(mark).contains("\"muscles\":\"PECTORAL_L;PECTORAL_R;"), Game.logSince(mark));
        // A muscle counts as lit when the top (alpha) byte of its ARGB colour is above zero.
        Game.waitFor(() -> screen.getMuscles().stream().allMatch(m -> m.getArgb() >>> 24 > 0), "the muscles lit");
        Game.run("click ⏹");
        // Stop must clear every muscle's alpha at once, without waiting for the sensation to end.
        assertTrue(screen.getMuscles().stream().mapToInt(Muscle::getArgb).allMatch(a -> a >>> 24 == 0));
        // 2300 ms outlasts the first sensation's 2000 ms, so the second would have been sent by
        // now had Stop not cancelled it.
        Thread.sleep(2300);
        assertFalse(Game.logSince(mark).contains("\"freq\":90"), Game.logSince(mark));
    }

    @Test
    void aSensationOfAnyLengthLeavesTheMusclesDarkWhenItEnds() throws Exception {
        // The sensation lasts 110 ms, so after 400 ms every muscle must be dark again.
        EditSensationScreen screen = edit("OnDamage() {\n    PlaySensation(regions, 40, 80, 110, 0, 0, 0, 1);\n}");
        Game.run("click ▶");
        Thread.sleep(400);
        assertTrue(screen.getMuscles().stream().mapToInt(Muscle::getArgb).allMatch(a -> a >>> 24 == 0));
    }

    @Test
    void playSendsNothingWithoutASensationOrAfterAnEditThatDoesNotCompile() {
        int mark = Game.log().length();
        // A screen with no sensation: pressing play must send nothing.
        Game.client().method_1507(new EditSensationScreen(class_2561.method_43470("Edit"), null, null));
        Game.run("click ▶");
        edit("OnDamage() {\n    PlaySensation(regions, 40, 80, 100, 0, 0, 0, 1);\n}");
        // Replaces the whole script with one that does not compile and presses play again.
        Game.run("click 100 70", "key ctrl+A", "type OnDamage() { wait 100; }", "click ▶");
        // Lets anything already scheduled reach the log before checking that no sensation message
        // arrived.
        Game.settle();
        assertFalse(Game.logSince(mark).contains("\"type\":\"sensation\""), Game.logSince(mark));
    }

    @Test
    void aMusclesPrefixBeforeADeclaredGroupShowsNoError() {
        edit("Muscles arms = [ARM_L];\nOnDamage() {\n    PlaySensation(Muscles arms, 50, 80, 100, 0, 0, 0, 1);\n}");
        // The pointer sits just after "Mus" in the "Muscles arms" argument, where an error would
        // show if the prefix were misread.
        int x = 13 + Game.client().field_1772.method_1727("    PlaySensation(Mus");
        String out = Game.run("scroll " + x + " 70 0", "screen");
        assertFalse(out.contains("Undefined muscle group"), out);
    }

    @Test
    void aPressOnTheScrollbarStripEndsOnReleaseSoADragOverTextSelectsIt() {
        edit("OnDamage() {\n}");
        int end = 13 + Game.client().field_1772.method_1727("OnDamage");
        // The first click presses and releases on the scrollbar strip. The drag that follows runs
        // across "OnDamage" on the first line, and ctrl+C copies the selection.
        Game.run("click 100 225", "drag 13 46 " + end + " 46", "key ctrl+C");
        // The copied text must be exactly the word dragged over, showing the drag selected text
        // instead of scrolling.
        assertEquals("OnDamage", Game.client().field_1774.method_1460());
    }
}

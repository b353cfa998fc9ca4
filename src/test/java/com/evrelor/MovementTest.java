/*
 * Checks that each player state set through Main.command makes the game send its event's sensation
 * to the helper the expected number of times while held for 120 ticks. launch() loads one
 * sensation per event, each playing only for its own event type at its own frequency, so lines()
 * can count one event's output in the shared log by that frequency alone. Each table row sets a
 * state, holds it, resets it and compares the count; rows expecting 0 use a nearby state, such as
 * a fall distance of 4 against 4.5, that must not fire. The heat test also checks which muscles
 * each lava side plays.
 */
package com.evrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evrelor.client.screen.Configuration.Sensations.Tools.Sensation;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;

/** ClientSensationBridge: each state set by `set` fires its event's sensation, at its rate, for 120 ticks. */
class MovementTest {
    static final List<String> EVENTS = List.of("jump", "run", "falling", "wind", "swimming", "heartbeat", "item_use_tension",
            "heat", "hunger_low", "underwater", "rain", "mining", "boat_rowing", "entering_portal", "entered_portal");

    @BeforeAll
    static void launch() {
        Game.launchWithRelease();
        Game.library(EVENTS.stream().map(e -> {
            Sensation s = new Sensation(e, 0.5f);
            // The second argument, which lines() later finds as "freq", is the event's index plus
            // 1, so jump plays at 1 and entered_portal at 15; heat alone targets regions instead
            // of ARM_L.
            s.setCode("OnDamage() {\n    if (type == '" + e + "') {\n        PlaySensation(" + (e.equals("heat") ? "regions" : "ARM_L")
                    + ", " + (EVENTS.indexOf(e) + 1) + ", 50, 100, 0, 0, 0, 1);\n    }\n}");
            return s;
        }).toArray(Sensation[]::new));
    }

    // Holds the state for 120 ticks, restores it, and returns the helper's lines for the event.
    static List<String> lines(String event, int expected, String set, String reset) {
        // Only log text after this mark is counted, so lines left by earlier rows are ignored.
        int mark = Game.log().length();
        for (String l : set.split(";")) Main.command(l);
        Game.run("wait 5.95"); // 119 ticks and the line's own
        Game.run(reset.split(";"));
        // The trailing comma keeps the marker for freq 1 from also matching freq 10 to 15; for
        // run, at index 1, the marker is "freq":2, with its comma.
        String freq = "\"freq\":" + (EVENTS.indexOf(event) + 1) + ",";
        // split with limit -1 yields one more piece than there are markers, so a length above
        // expected means at least expected lines have come; with expected 0 the wait ends at once.
        Game.waitFor(() -> Game.logSince(mark).split(freq, -1).length > expected, event);
        try {
            // The extra 300 ms lets late lines arrive, so a state that fires too often is counted
            // as such.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return Game.logSince(mark).lines().filter(l -> l.contains(freq)).toList();
    }

    @Test
    void eachStateFiresItsEventAtItsRateAndTheStateBesideItDoesNot() {
        String[][] rows = {
                {"jump", "1", "set velocity 0,0.42,0;set jumpKey true;set onGround false", "set onGround true;set jumpKey false;set velocity 0,0,0"},
                {"jump", "0", "set velocity 0,0.42,0;set onGround false", "set onGround true;set velocity 0,0,0"},
                {"run", "20", "set sprinting true;set velocity 0.2,0,0", "set sprinting false;set velocity 0,0,0"},
                {"run", "0", "set sprinting true;set velocity 0.2,0,0;set collided true", "set sprinting false;set velocity 0,0,0;set collided false"},
                {"falling", "20", "set onGround false;set fallDistance 4.5", "set onGround true;set fallDistance 0"},
                {"falling", "0", "set onGround false;set fallDistance 4", "set onGround true;set fallDistance 0"},
                {"wind", "20", "set gliding true", "set gliding false"},
                {"swimming", "6", "set swimming true;set velocity 0.1,0,0", "set swimming false;set velocity 0,0,0"},
                {"swimming", "0", "set swimming true;set velocity 0.01,0,0", "set swimming false;set velocity 0,0,0"},
                {"heartbeat", "3", "set health 4", "set health 20"},
                {"heartbeat", "12", "set health 1", "set health 20"},
                {"heartbeat", "0", "set health 4.5", "set health 20"},
                {"item_use_tension", "12", "set usingItem true", "set usingItem false"},
                {"hunger_low", "2", "set food 6", "set food 20"},
                {"hunger_low", "0", "set food 7", "set food 20"},
                {"hunger_low", "0", "set food 0", "set food 20"},
                {"underwater", "60", "set air 299", "set air 300"},
                {"rain", "24", "set raining true", "set raining false"},
                {"mining", "24", "set breaking true", "set breaking false"},
                {"boat_rowing", "6", "set boat on", "set boat off"},
                {"boat_rowing", "0", "set boat still", "set boat off"},
                {"entering_portal", "6", "set block nether_portal", "set block air"},
                {"entering_portal", "6", "set block end_portal", "set block air"},
                {"entered_portal", "2", "set dimension the_nether", "set dimension overworld"}, // there and back
                {"heat", "0", "set lava on", "set lava off"},
        };
        // Mismatches are gathered instead of asserted row by row, so one failure message lists
        // every wrong row as event, setting, count found and count expected.
        StringBuilder wrong = new StringBuilder();
        for (String[] r : rows) {
            int n = lines(r[0], Integer.parseInt(r[1]), r[2], r[3]).size();
            if (n != Integer.parseInt(r[1])) wrong.append(r[0]).append(" from ").append(r[2]).append(": ").append(n).append(" of ").append(r[1]).append('\n');
        }
        assertEquals("", wrong.toString());
    }

    @Test
    void heatPlaysTheRegionsOfTheSideTheLavaIsOn() {
        String[][] sides = {{"left", "ARM_L;PECTORAL_L;DORSAL_L"}, {"right", "ARM_R;PECTORAL_R;DORSAL_R"},
                {"back", "DORSAL_L;DORSAL_R;LUMBAR_L;LUMBAR_R"}, {"front", "PECTORAL_L;PECTORAL_R;ABDOMINAL_L;ABDOMINAL_R"}};
        for (String[] s : sides) {
            // Each lava side is expected to give 60 heat lines, while the row table expected none
            // for the plain "on" setting.
            List<String> heat = lines("heat", 60, "set lava " + s[0], "set lava off");
            assertEquals(60, heat.size(), s[0]);
            // Every heat line must name exactly that side's muscles, joined by semicolons in the
            // listed order.
            heat.forEach(l -> assertEquals(true, l.contains("\"muscles\":\"" + s[1] + "\""), s[0] + ": " + l));
        }
    }
}

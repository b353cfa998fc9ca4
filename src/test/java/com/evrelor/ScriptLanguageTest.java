/*
 * Loads a one-sensation library holding the test's script, triggers it with hit lines through
 * Game.run, and checks what sensations the helper logged: their muscles, their scaled intensities
 * and the time between them. sent() picks the sensation lines out of the log after a mark and
 * turns each into a Sent record, and scaled() gives the intensity a script level should arrive at
 * under the current master intensity. heal() puts health back to 20 after every test.
 */
package com.evrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrelor.client.OWOIntegrationClient;
import com.evrelor.client.screen.Configuration.Sensations.Tools.Sensation;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The sensation script language, compiled from the library and run by hits from the game, as the lines reach the helper. */
class ScriptLanguageTest {
    /**
     * Group 1 is the line's first token, parsed as an Instant, so only lines that start with a
     * timestamp, as OWOHelper.log writes them, will parse; the type, muscles and intensity keys
     * must appear in that order on one line.
     */
    private static final Pattern SENSATION = Pattern.compile("(?m)^(\\S+) .*\"type\":\"sensation\".*\"muscles\":\"([^\"]*)\".*\"intensity\":(\\d+)");

    private record Sent(Instant at, String muscles, int intensity) {
    }

    @BeforeAll
    static void launch() {
        Game.launchWithRelease();
    }

    @AfterEach
    void heal() {
        Game.run("set health 20");
    }

    private static void library(String code) {
        Sensation s = new Sensation("script", 0.25f);
        s.setCode(code);
        Game.library(s);
    }

    /** Runs the line and returns the sensations the helper got from it, once n have come and 300 ms more have passed. */
    private static List<Sent> sent(int n, String line) {
        int mark = Game.log().length();
        Game.run(line);
        // The count covers only matches after the mark; the wait ends once at least n have
        // arrived, and settle() runs before the final read.
        Game.waitFor(() -> SENSATION.matcher(Game.logSince(mark)).results().count() >= n, "sensations after " + line);
        Game.settle();
        // The log is read again after settling, so any sends beyond n are returned too and make
        // the exact list comparisons fail.
        return SENSATION.matcher(Game.logSince(mark)).results()
                .map(m -> new Sent(Instant.parse(m.group(1)), m.group(2), Integer.parseInt(m.group(3)))).toList();
    }

    private static List<Object> musclesAndIntensity(List<Sent> sent) {
        // Flattens each Sent into its muscles then its intensity, so two sends become four items
        // checked by one List.equals.
        return sent.stream().flatMap(s -> List.<Object>of(s.muscles(), s.intensity()).stream()).toList();
    }

    private static int scaled(double level) {
        // The master intensity is truncated to an int before dividing, so 150.7 acts as 150; at
        // 150, a level of 60 gives round(60 * 0.5 * 1.5) = 45.
        return (int) Math.round(level * 0.5 * ((int) OWOIntegrationClient.MASTER_INTENSITY / 100.0));
    }

    @Test
    void aScriptPlaysWhatItsGroupsVariablesBranchesLoopsAndWaitsGive() {
        String code = """
                Muscles Arms = [ARM_L];
                OnDamage() {
                    Arms.add(ARM_R);
                    let level = clamp(amount * 30, 0, 100);
                    if (type == 'fall') {
                        repeat (2) {
                            PlaySensation(arms, 50, level, 300, 0, 0, 200, 1);
                            wait(500);
                        }
                    } elif (amount > 3) {
                        PlaySensation(regions, 50, level, 100, 0, 0, 0, 1);
                    } else {
                        PlaySensation(arms, 50, level, 100, 0, 0, 0, 1);
                    }
                }""";
        library(code);
        List<Sent> fall = sent(2, "hit fall 6");
        // hit fall 6 makes clamp(180, 0, 100) give 100, and the fall branch plays twice on ARM_L
        // plus the ARM_R added at the top.
        assertEquals(List.of("ARM_L;ARM_R", scaled(100), "ARM_L;ARM_R", scaled(100)), musclesAndIntensity(fall), "the if branch, twice, clamped");
        long gap = Duration.between(fall.get(0).at(), fall.get(1).at()).toMillis();
        assertTrue(gap > 850 && gap < 1150, "duration 300 + exit time 200 + wait 500 apart: " + gap);

        // hit mob 2 takes the else branch, since 2 is not over 3, at level 60; the group is again
        // ARM_L;ARM_R, not ARM_L with two ARM_R, so the add does not pile up across hits.
        assertEquals(List.of("ARM_L;ARM_R", scaled(60)), musclesAndIntensity(sent(1, "hit mob 2 front")), "each hit starts from the declared group");
    }

    @Test
    void callsInsideALoopCountOrWaitANegatedFactorALargeVariableAndAMusclesPrefixGiveWhatTheyRead() {
        library("""
                Muscles arms = [ARM_L];
                OnDamage() {
                    let big = 20000000;
                    repeat (clamp(amount, 1, 2)) {
                        PlaySensation(ARM_R, 50, 100 + 20 * -2, 100, 0, 0, 0, 1);
                        wait((1 + 1) * 200);
                        if (big > 1) {
                            PlaySensation(Muscles arms, 50, 80, 100, 0, 0, 0, 1);
                        }
                    }
                }""");
        List<Sent> sent = sent(4, "hit fall 6");
        // 100 + 20 * -2 is 60 with multiplication binding first; repeat(clamp(6, 1, 2)) runs twice
        // and big > 1 holds, giving four sends alternating ARM_R and arms' ARM_L.
        assertEquals(List.of("ARM_R", scaled(60), "ARM_L", scaled(80), "ARM_R", scaled(60), "ARM_L", scaled(80)), musclesAndIntensity(sent));
        long gap = Duration.between(sent.get(0).at(), sent.get(1).at()).toMillis();
        assertTrue(gap > 400 && gap < 650, "duration 100 + wait 400 apart: " + gap);
    }

    @Test
    void aSensationWithAnUnknownTargetOrTooFewArgumentsSendsNothingAndAFunctionShortOfAnArgumentIsSkipped() {
        // Only the first and last calls are expected to send: the second names an unknown target
        // and the third has seven arguments instead of eight, while the last is still expected to
        // play LUMBAR_R at level 80.
        library("""
                OnDamage() {
                    PlaySensation(ARM_R, 50, 80, 100, 0, 0, 0, 1);
                    PlaySensation(nowhere, 50, 80, 400, 0, 0, 0, 1);
                    PlaySensation(ARM_L, 50, 80, 100, 0, 0, 0);
                    PlaySensation(LUMBAR_R, 50, random(80), 100, 0, 0, 0, 1);
                }""");
        List<Sent> sent = sent(2, "hit fall 2");
        assertEquals(List.of("ARM_R", scaled(80), "LUMBAR_R", scaled(80)), musclesAndIntensity(sent));
        // The gap spans ARM_R's 100 ms plus the unknown target's 400 ms, about 500 ms.
        long gap = Duration.between(sent.get(0).at(), sent.get(1).at()).toMillis();
        assertTrue(gap > 400 && gap < 650, "the unknown target still takes its 400 ms: " + gap);
    }
}

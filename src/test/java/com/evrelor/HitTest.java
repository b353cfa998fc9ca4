/*
 * Fires hits and touches with Game.run commands and reads the helper log for the sensations that
 * follow. It checks which muscles each hit kind plays, how the ray config and anatomy rects the
 * client sends change the chosen regions until the player leaves, and the intensity each script
 * plays at. Each test writes its own sensation library, and health is reset to 20 afterwards.
 */
package com.evrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrelor.body.AllMuscles;
import com.evrelor.body.BodyRegion;
import com.evrelor.client.OWOIntegrationClient;
import com.evrelor.client.screen.Configuration.ConfigurationScreen;
import com.evrelor.config.PlayerRayConfig;
import com.evrelor.network.AnatomyRectsC2SPayload;
import com.evrelor.network.AnatomyRectsC2SPayload.AnatomyRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.main.Main;

/** Hits and touches found by the server mixin, played by the client's sensation scripts through the helper. */
class HitTest {
    /**
     * '.' does not match a newline, so each match stays within one log line. Group 1 holds the
     * muscles and group 2 the whole-number intensity.
     */
    private static final Pattern SENSATION = Pattern.compile("\"type\":\"sensation\".*\"muscles\":\"([^\"]*)\".*\"intensity\":(\\d+)");

    @BeforeAll
    static void launch() {
        Game.launchWithRelease();
    }

    @AfterEach
    void heal() {
        Game.run("set health 20");
    }

    /**
     * One sensation for each damage type used below, all at 0.5.
     */
    private static void library() {
        Game.library(Game.sensation("mob_attack", 0.5f), Game.sensation("player_attack", 0.5f), Game.sensation("arrow", 0.5f),
                Game.sensation("fall", 0.5f), Game.sensation("touch", 0.5f));
    }

    /** Runs lines and returns the muscles (group 1) or intensities (group 2) of the first n sensations they send. */
    private static List<String> sensations(int n, int group, String... lines) {
        // The list is rebuilt on every poll from the mark, so it never counts a match twice. It
        // may hold more than n entries.
        int mark = Game.log().length();
        Game.run(lines);
        List<String> out = new ArrayList<>();
        Game.waitFor(() -> {
            out.clear();
            for (Matcher m = SENSATION.matcher(Game.logSince(mark)); m.find(); ) out.add(m.group(group));
            return out.size() >= n;
        }, "sensations after " + List.of(lines));
        return out;
    }

    private static String muscles(String line) {
        return sensations(1, 1, line).getFirst();
    }

    /** Sends the client's ray config, waits until the server holds it, and reads the client's own back from disk. */
    private static void sendRayConfig(Predicate<PlayerRayConfig> stored) {
        // The server keeps ray configs keyed by the player's UUID.
        UUID id = Main.player.method_5667();
        // The waited condition tests the server's stored copy, not the client's fields, which
        // loadConfigFromDisk resets from disk.
        ConfigurationScreen.sendConfigToServer();
        ConfigurationScreen.loadConfigFromDisk();
        Game.waitFor(() -> OWOIntegration.PLAYER_RAY_CONFIG.containsKey(id) && stored.test(OWOIntegration.PLAYER_RAY_CONFIG.get(id)), "the ray config stored");
    }

    /**
     * Every muscle name joined by ';', the value a fall hit sends.
     */
    private static final String ALL = AllMuscles.getAllMuscles().stream().map(Enum::name).collect(Collectors.joining(";"));

    @Test
    void eachHitKindAndTouchPlaysTheRegionsHit() {
        library();
        // Without the aim's random spread, a ray cannot graze past a front region's edge into the back one.
        ConfigurationScreen.X_RANDOMNESS_DEGREES = ConfigurationScreen.Y_RANDOMNESS_DEGREES = 0;
        sendRayConfig(c -> c.xRandomnessDegrees() == 0 && c.yRandomnessDegrees() == 0);
        // The side the mob hits from decides between the front and back regions.
        String front = muscles("hit mob 4 front"), back = muscles("hit mob 4 back");
        assertTrue(front.matches("(PECTORAL|ABDOMINAL).*"), front);
        assertTrue(back.matches("(DORSAL|LUMBAR).*"), back);
        for (String line : List.of("hit player 5 left", "hit arrow 3")) {
            String m = muscles(line);
            // These hits must play some regions, but not every muscle.
            assertTrue(!m.isEmpty() && !m.equals(ALL), line + ": " + m);
        }
        assertEquals(ALL, muscles("hit fall 6"));
        // The fall took health, so the player is healed before the touch check.
        Game.run("set health 20");
        // Touching sends repeated sensations; at least two are awaited, and none may have empty
        // muscles.
        assertTrue(sensations(2, 1, "touch on").stream().noneMatch(String::isEmpty));
        Game.run("touch off");
        Game.settle();
        // Sending the client's config again restores a nonzero spread on the server for the tests
        // that follow.
        sendRayConfig(c -> c.xRandomnessDegrees() != 0);
    }

    @Test
    void aHitForNothingSendsNothing() {
        library();
        int mark = Game.log().length();
        // A zero-damage fall should send nothing. The mob hit after it gives a sensation to wait
        // for.
        sensations(1, 1, "hit fall 0", "hit mob 4 front");
        Game.settle();
        List<String> sent = SENSATION.matcher(Game.logSince(mark)).results().map(m -> m.group(1)).toList();
        // Exactly one sensation, and not the all-muscle fall one, so the zero fall sent nothing.
        assertEquals(1, sent.size(), sent.toString());
        assertNotEquals(ALL, sent.getFirst());
    }

    @Test
    void anatomyAndRayConfigTheClientSendsShapeTheNextHitUntilItLeaves() {
        library();
        UUID id = Main.player.method_5667();
        // A ray length multiplier of 0.01 leaves the ray too short to reach a region.
        ConfigurationScreen.RAY_LENGTH_MULTIPLIER = 0.01;
        sendRayConfig(c -> c.rayLengthMultiplier() == 0.01);
        String shortRay = muscles("hit mob 4 front");
        assertTrue(!shortRay.contains(";"), "a ray too short to enter a region picks the nearest one: " + shortRay);
        List<AnatomyRect> rects = new ArrayList<>();
        // Ten rects, each covering the whole 16 by 32 texture as LUMBAR_L, so any hit lands there
        // whatever its flag.
        for (int i = 0; i < 10; i++) rects.add(new AnatomyRect(0, 0, 16, 32, BodyRegion.LUMBAR_L, i % 2 == 0));
        ClientPlayNetworking.send(new AnatomyRectsC2SPayload(rects));
        Game.waitFor(() -> rects.equals(OWOIntegration.PLAYER_ANATOMY_MAP.get(id)), "the rects stored");
        assertEquals("LUMBAR_L", muscles("hit mob 4 front"));
        // Leaving drops the player's ray config. After rejoining the client has not sent rects
        // again, so the hit no longer lands on LUMBAR_L.
        Game.run("leave");
        assertFalse(OWOIntegration.PLAYER_RAY_CONFIG.containsKey(id));
        Game.run("join");
        assertNotEquals("LUMBAR_L", muscles("hit mob 4 front"));
    }

    @Test
    void eachScriptPlaysAtItsOwnSensationsIntensity() {
        Game.library(Game.sensation("fall", 0.25f), Game.sensation("fall", 0.5f));
        List<String> sent = sensations(2, 2, "hit fall 2");
        // MASTER_INTENSITY is a percentage, cut to a whole number and turned into a fraction. At
        // the default 100 percent the expected intensities stay 40 and 80.
        double master = (int) OWOIntegrationClient.MASTER_INTENSITY / 100.0;
        List<Integer> got = new ArrayList<>(sent.stream().map(Integer::valueOf).toList());
        // The two scripts' sensations can arrive in either order, so they are sorted before
        // comparing.
        Collections.sort(got);
        assertEquals(List.of((int) Math.round(40 * master), (int) Math.round(80 * master)), got);
    }
}

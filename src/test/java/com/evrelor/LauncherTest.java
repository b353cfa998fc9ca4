/*
 * Launches the game without the release and checks what the mod does once loaded: the options
 * screen gains the menu button, a datagen launch prints the pack it created, and the server keeps
 * at most ten anatomy rects per player and forgets them when the player leaves.
 */
package com.evrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrelor.body.BodyRegion;
import com.evrelor.client.screen.OWOIntegrationScreen;
import com.evrelor.network.AnatomyRectsC2SPayload;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.main.Main;

/** The mod as the launcher loads it: entrypoints called, mixins applied, events fired. */
class LauncherTest {
    @BeforeAll
    static void launch() {
        Game.launch();
    }

    @Test
    void optionsScreenGetsTheMenuButtonThatOpensTheModScreen() {
        // The screen command prints the open screen's widgets, so the button can be found by its
        // label.
        String options = Game.run("options", "screen");
        assertTrue(options.contains("Button \"OWO Integration Menu\""), options);
        Game.run("click OWO Integration Menu");
        assertTrue(Game.client().field_1755 instanceof OWOIntegrationScreen);
        // Closes the menu so later tests start with no screen.
        Game.client().method_1507(null);
    }

    @Test
    void datagenRunMakesThePack() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Standard output is captured for the datagen run and restored in finally, so a failure
        // cannot leave it redirected.
        System.setOut(new PrintStream(buf, true));
        try {
            Launcher.main(new String[] {"--datagen"});
        } finally {
            System.setOut(out);
        }
        // The pack is expected in the generated folder under the game directory.
        assertTrue(buf.toString().contains("datagen: pack " + Game.DIR.resolve("generated") + " created"), buf.toString());
    }

    @Test
    void serverKeepsTenRectsPerPlayerAndForgetsThemOnLeave() {
        List<AnatomyRectsC2SPayload.AnatomyRect> rects = new ArrayList<>();
        // Twelve rects with different x values, so a list compared by position shows which ones
        // were kept. Regions cycle over the first ten enum values.
        for (int i = 0; i < 12; i++) rects.add(new AnatomyRectsC2SPayload.AnatomyRect(i, 0, 1, 1, BodyRegion.values()[i % 10], true));
        ClientPlayNetworking.send(new AnatomyRectsC2SPayload(rects));
        Game.waitFor(() -> OWOIntegration.PLAYER_ANATOMY_MAP.containsKey(Main.player.method_5667()), "the anatomy stored");
        // The server keeps the first ten and drops the last two.
        assertEquals(rects.subList(0, 10), OWOIntegration.PLAYER_ANATOMY_MAP.get(Main.player.method_5667()));
        Game.run("leave");
        assertFalse(OWOIntegration.PLAYER_ANATOMY_MAP.containsKey(Main.player.method_5667()));
        // Rejoining restores a player for the tests that follow.
        Game.run("join");
    }
}

package com.evrelor;

import com.evrelor.client.CSharp.Sources;
import com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment.Logic.SensationManager;
import com.evrelor.client.screen.Configuration.Sensations.Tools.Sensation;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/**
 * Test helper: the mod launched once per JVM as the launcher does (entrypoints, mixins, game), in
 * a fresh game directory, with the OWO release packed from stubs/OWO for the download to fetch.
 */
public final class Game {
    public static final Path DIR = FabricLoader.getInstance().getGameDir();
    public static final Path OWO = DIR.resolve("mods").resolve("OWO");
    public static final Path LOG = OWO.resolve("helper.log");
    private static boolean launched;

    private Game() {
    }

    /** Launches the game with no release in place. */
    public static synchronized void launch() {
        if (launched) return;
        launched = true;
        try {
            exitRunningHelper();
            if (Files.exists(DIR)) try (Stream<Path> s = Files.walk(DIR)) {
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
            packRelease(Path.of(System.getProperty("owo.release")), Path.of(System.getProperty("owointegration.sourcesUrl").substring(5)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Launcher.launch();
        Runtime.getRuntime().addShutdownHook(new Thread(Main::stop));
    }

    /** Launches the game with the release downloaded and the helper linked. */
    public static synchronized void launchWithRelease() {
        launch();
        if (!Files.exists(LOG)) {
            Sources.Download();
            waitFor(() -> log().contains("\"type\":\"init\""), "the helper linked");
        }
    }

    /** Runs input lines as the player would and returns what they printed. */
    public static String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                Main.command(line);
                Main.tick();
            }
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString(StandardCharsets.UTF_8);
        out.print(printed);
        return printed;
    }

    public static class_310 client() {
        return class_310.method_1551();
    }

    /** Ticks the game until the condition holds, for up to 15 seconds. */
    public static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Main.tick();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets sensations already scheduled reach the helper. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end, "sensations in flight");
    }

    public static String log() {
        try {
            return Files.exists(LOG) ? Files.readString(LOG) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The helper's log from a mark taken with {@code log().length()}. */
    public static String logSince(int mark) {
        String log = log();
        return log.length() > mark ? log.substring(mark) : "";
    }

    /** Writes a sensation library the way the mod saves it and loads it through the mod. */
    public static void library(Sensation... sensations) {
        try {
            Path file = OWO.resolve("Config/Sensations/sensations_code.json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, new Gson().toJson(List.of(sensations)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        SensationManager.loadLibrary();
    }

    /** A sensation whose script plays the hit regions for one damage type. */
    public static Sensation sensation(String damageType, float intensity) {
        Sensation s = new Sensation(damageType, intensity);
        s.setCode("OnDamage() {\n    if (type == '" + damageType + "') {\n        PlaySensation(regions, 100, 80, 100, 0, 0, 0, 1);\n    }\n}");
        return s;
    }

    private static void packRelease(Path folder, Path zip) throws IOException {
        Files.createDirectories(zip.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)); Stream<Path> files = Files.walk(folder)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile).filter(p -> !p.endsWith("helper.log"))::iterator) {
                out.putNextEntry(new ZipEntry("OWO/" + folder.relativize(p).toString().replace('\\', '/')));
                Files.copy(p, out);
                out.closeEntry();
            }
        }
    }

    /** A helper left by an earlier run would hold the port, with its log elsewhere. */
    private static void exitRunningHelper() {
        try (Socket s = new Socket("127.0.0.1", 50505)) {
            s.getOutputStream().write("{\"type\":\"exit\"}\n".getBytes(StandardCharsets.UTF_8));
        } catch (IOException none) {
            return;
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.evrelor.client.CSharp;

import com.evrelor.OWOIntegration;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public class runOWOReceiver {
    private static final Path MOD_PATH = FabricLoader.getInstance()
            .getGameDir()
            .resolve("mods")
            .resolve("OWO");

    public static void start() {
        try {
            OWOIntegration.LOGGER.info("Starting OWO Receiver");

            Path exePath = MOD_PATH.resolve("OWOIntegration.exe");

            ProcessBuilder builder = new ProcessBuilder(exePath.toAbsolutePath().toString());
            // Merge stderr into stdout, which goes to the game's console: a pipe that nothing reads
            // would fill and stop the receiver.
            builder.redirectErrorStream(true);
            builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            // The unpacked archive keeps no executable bit; this matters off Windows only.
            exePath.toFile().setExecutable(true);
            builder.start();
        } catch (Exception e) {
            OWOIntegration.LOGGER.error("Failed to start OWO Receiver", e);
        }
    }
}

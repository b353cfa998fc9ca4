/*
 * Keeps an unpacked copy of the receiver program in the game's mods/OWO folder at
 * REQUIRED_VERSION. needsUpdate reads version.txt; Download asks the running receiver to exit,
 * fetches the archive from a URL that a system property can override, unpacks it over the folder,
 * records the version, deletes the archive and relaunches the receiver through runOWOReceiver, on
 * failure too.
 */
package com.evrelor.client.CSharp;

import com.evrelor.OWOIntegration;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public class Sources {
    public static final int REQUIRED_VERSION = 3;
    private static final String ZIP_URL = System.getProperty("owointegration.sourcesUrl", "https://releases.example/owo/1.4/OWO.zip");

    private static final Path MOD_PATH = FabricLoader.getInstance()
            .getGameDir()
            .resolve("mods")
            .resolve("OWO");

    private static final Path VERSION_FILE = MOD_PATH.resolve("version.txt");

    public static boolean needsUpdate() {
        if (!Files.exists(VERSION_FILE)) return true;

        try {
            String content = Files.readString(VERSION_FILE).trim();
            // A missing "=" or any parse failure counts as outdated. For example "VERSION=2"
            // splits into "VERSION" and "2", and 2 < 3 gives true, while "VERSION=" splits into
            // one part, so index 1 throws and the catch returns true.
            if (!content.contains("=")) return true;

            int localVersion = Integer.parseInt(content.split("=")[1].trim());
            return localVersion < REQUIRED_VERSION;
        } catch (Exception e) {
            return true;
        }
    }

    public static void Download() {
        try {
            // The receiver is asked to exit before its files are overwritten. The send does not
            // block, so nothing here waits for the process to close.
            CSharpCommunication.sendExitMessage();
            Files.createDirectories(MOD_PATH);

            Path tempZip = MOD_PATH.resolve("OWO.zip");

            OWOIntegration.LOGGER.info("Downloading " + ZIP_URL + " -> " + tempZip.toAbsolutePath());
            downloadZip(ZIP_URL, tempZip);

            OWOIntegration.LOGGER.info("Extracting " + tempZip.toAbsolutePath());
            unzipTo(tempZip, MOD_PATH);

            try {
                // This is reached only after download and unpacking succeed, so a failed run
                // leaves the old number and needsUpdate stays true.
                Files.writeString(VERSION_FILE, "VERSION=" + REQUIRED_VERSION);
                OWOIntegration.LOGGER.info("Successfully updated OWO sources to VERSION={}", REQUIRED_VERSION);
            } catch (Exception ex) {
                OWOIntegration.LOGGER.error("Failed to write version file", ex);
            }

            try {
                Files.deleteIfExists(tempZip);
                OWOIntegration.LOGGER.info("Deleted archive " + tempZip.getFileName());
            } catch (Exception ex) {
                OWOIntegration.LOGGER.warn("Failed to delete archive " + tempZip.getFileName(), ex);
            }

            runOWOReceiver.start();
        } catch (Exception e) {
            OWOIntegration.LOGGER.error("Failed downloading or extracting sources", e);
            // The receiver was told to exit above; the one in place starts again.
            runOWOReceiver.start();
        }
    }

    private static void downloadZip(String urlString, Path target) throws Exception {
        URL url = new URL(urlString);
        try (InputStream in = url.openStream()) {
            // REPLACE_EXISTING keeps a leftover OWO.zip from an earlier run from making the copy
            // throw.
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void unzipTo(Path zipFile, Path targetDir) throws Exception {
        try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];

            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                // strip top-level "OWO/" folder
                if (entryName.startsWith("OWO/")) {
                    // For example "OWO/bin/x.dll" becomes "bin/x.dll", and the "OWO/" entry itself
                    // becomes empty and is skipped below.
                    entryName = entryName.substring(4);
                }
                if (entryName.isEmpty()) { zis.closeEntry(); continue; }

                Path resolved = targetDir.resolve(entryName).normalize();
                // Path.startsWith compares whole name elements, so an entry such as "../x" that
                // normalizes outside the target folder is skipped.
                if (!resolved.startsWith(targetDir)) {
                    OWOIntegration.LOGGER.warn("Skipping suspicious zip entry: {}", entry.getName());
                    zis.closeEntry();
                    continue;
                }

                if (entry.isDirectory()) {
                    Files.createDirectories(resolved);
                } else {
                    // Parents are created here because an archive may list files without their
                    // directory entries.
                    Files.createDirectories(resolved.getParent());
                    // TRUNCATE_EXISTING clears a longer older file, so none of its bytes remain
                    // after the new content.
                    try (OutputStream out = Files.newOutputStream(resolved, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
                        int len;
                        while ((len = zis.read(buffer)) > 0) out.write(buffer, 0, len);
                    }
                }
                zis.closeEntry();
            }
        }
    }
}

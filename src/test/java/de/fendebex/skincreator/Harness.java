/*
 * Runs the plug-in jar, with the SkinsRestorer and PlaceholderAPI jars and optionally GSit, inside
 * a StandInServer rooted at a test folder, and keeps every line the server prints in a
 * synchronized list. The configured factory prepares the folder first, so that a start finds the
 * marker files and config; start launches the server and run feeds it console lines. await and
 * count read the recorded output, and close stops the server.
 */
package de.fendebex.skincreator;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/**
 * The plug-in as the stand-in server loads and runs it, on a folder of the test's, with what the
 * server prints kept for the test to read.
 */
final class Harness implements AutoCloseable {
    final Path folder;
    final File dataFolder;
    /**
     * The server's print callback writes to this list while the test reads it, so every stream
     * over it runs inside synchronized (lines), as iterating a synchronized list requires.
     */
    final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private StandInServer server;

    Harness(Path folder) {
        this.folder = folder;
        this.dataFolder = folder.resolve("plugins/SkinCreator").toFile();
    }

    /**
     * The files a second start finds: SkinsRestorer's API enabled, and the plug-in pointed at the
     * backend; bStats off.
     */
    static Harness configured(Path folder, String backendUrl, String licenceId) throws IOException {
        final Harness harness = new Harness(folder);
        Files.createDirectories(folder.resolve("plugins/SkinsRestorer"));
        Files.createFile(folder.resolve("plugins/SkinsRestorer/enableSkinStorageAPI.txt"));
        Files.createFile(folder.resolve("plugins/SkinsRestorer/disableProxyMode.txt"));
        harness.dataFolder.mkdirs();
        Files.createFile(harness.dataFolder.toPath().resolve("local.txt"));
        // The config has Metrics off, the given backend URL and licence, and a fixed Server_Id, so
        // every configured start presents the same server identity.
        Files.writeString(harness.dataFolder.toPath().resolve("config.yml"), "Metrics: false\nBackend_Url: " + backendUrl
                + "\nLicence_Id: " + licenceId + "\nServer_Id: 7A1C2E3F-4B5D-4E6F-8A9B-0C1D2E3F4A5B\n");
        return harness;
    }

    Harness start(boolean withGSit) throws Exception {
        final List<File> plugins = new ArrayList<>(List.of(
                new File(BukkitApplication.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                new File(System.getProperty("skinsrestorer.jar")), new File(System.getProperty("placeholderapi.jar"))));
        if (withGSit) {
            plugins.add(new File(System.getProperty("gsit.jar")));
        }
        // Each printed line is kept for await and count and is also echoed to standard output.
        server = new StandInServer(folder.toFile(), line -> {
            lines.add(line);
            System.out.println(line);
        });
        server.start(plugins);
        return this;
    }

    Harness run(String... commandLines) {
        for (String line : commandLines) {
            server.handle(line);
        }
        return this;
    }

    /**
     * Waits for the n-th printed line that holds the text.
     */
    String await(String text, int n) {
        // Polls every 20 ms for up to 20 seconds, matching by substring and counting matches in
        // print order. For example, await("opens inventory", 2) keeps waiting while only one such
        // line exists, then returns the second.
        final long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            synchronized (lines) {
                final List<String> found = lines.stream().filter(line -> line.contains(text)).toList();
                if (found.size() >= n) {
                    return found.get(n - 1);
                }
            }
            sleep(20);
        }
        // fail always throws; its generic return type lets it stand in a return statement.
        return fail("Nothing printed holds: " + text);
    }

    String await(String text) {
        return await(text, 1);
    }

    long count(String text) {
        synchronized (lines) {
            return lines.stream().filter(line -> line.contains(text)).count();
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that the interruption is not lost to the caller.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        // The null check lets close run after a failed start or a second time, as PluginTest's
        // cleanup does after tests that close the harness themselves.
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}

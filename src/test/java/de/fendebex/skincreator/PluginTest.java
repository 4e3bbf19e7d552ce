package de.fendebex.skincreator;

import java.net.ServerSocket;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import standin.backend.StandInBackend;

/**
 * The plug-in started by the stand-in server on a folder of the test's, beside the stand-in
 * backend of stubs/ (which refuses every licence and serves the profile lookup and the version
 * file) or the tests' own peer.
 */
abstract class PluginTest {
    static final String LICENCE = "3F2B8C1E-0D4A-4E7B-9A51-2C6F8E9D1B07";
    static final String STEVE_VANILLA = "eyJwcm9maWxlTmFtZSI6IlN0ZXZl";
    /**
     * The stand-in backend of stubs/, which refuses every licence.
     */
    static String refusingBackend;

    @TempDir
    Path folder;
    Harness harness;
    BackendPeer peer;

    @BeforeAll
    static void standIns() throws Exception {
        if (refusingBackend != null) {
            return;
        }
        final int backendPort = freePort();
        final int webPort = freePort();
        System.setProperty("backend.port", String.valueOf(backendPort));
        System.setProperty("web.port", String.valueOf(webPort));
        StandInBackend.main(new String[0]);
        refusingBackend = "ws://localhost:" + backendPort + "/ws/server";
        System.setProperty("minetools.url", "http://localhost:" + webPort);
        System.setProperty("versions.url", "http://localhost:" + webPort + "/version.json");
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @AfterEach
    void stop() throws Exception {
        if (harness != null) {
            harness.close();
        }
        if (peer != null) {
            peer.stop();
        }
    }

    /**
     * The plug-in registered with the tests' peer, which accepted it with the answer; then the
     * console lines.
     */
    Harness accepted(String registerAnswer, String... lines) throws Exception {
        peer = new BackendPeer();
        harness = Harness.configured(folder, peer.url(), LICENCE).start(true);
        peer.accept(registerAnswer);
        harness.await("Successfully registered with backend.");
        // The answer's task for the players online at registration runs before any of the lines.
        Harness.sleep(200);
        return harness.run(lines);
    }

    Harness refused() throws Exception {
        return harness = Harness.configured(folder, refusingBackend, "").start(true);
    }
}

package com.welbelix.pos;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Makes sure the backend stand-in (stubs/PosApiServer.java) runs for this test JVM. It runs as a
 * separate process: an HTTPS server inside the Robolectric JVM fails. Robolectric gives each sandbox
 * its own copy of this class, so the port check, not a static field, keeps it to one per JVM.
 */
public class StubServer {

    public static void start() {
        if (accepts(80)) return;
        File log = new File("target/stub-server.log");
        log.getParentFile().mkdirs();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        try {
            Process server = new ProcessBuilder(java, "stubs/PosApiServer.java")
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            long deadline = System.currentTimeMillis() + 60_000;
            while (!(accepts(80) && accepts(443))) {
                if (!server.isAlive() || System.currentTimeMillis() > deadline)
                    throw new IllegalStateException("The backend stand-in did not start; see " + log);
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Could not start the backend stand-in", e);
        }
    }

    private static boolean accepts(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

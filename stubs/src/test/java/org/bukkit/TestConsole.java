// Test helper for the plug-in modules: the stand-in server with the plug-in on the test's class path, typed to as a person would.
package org.bukkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TestConsole {

    private final File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ConsoleServer server;

    /**
     * Deletes plugins/<name>/, then starts the server and types the lines.
     */
    public TestConsole(String name, String... lines) throws Exception {
        folder = new File("plugins", name);
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        restart(lines);
    }

    public void restart(String... lines) throws Exception {
        server = new ConsoleServer(new PrintStream(out, true, "UTF-8"));
        server.load(getClass().getClassLoader());
        type(0, lines);
    }

    /**
     * Types the lines, then lets the server tick; returns what it printed.
     */
    public String type(int ticks, String... lines) {
        out.reset();
        for (String line : lines) {
            server.line(line);
        }
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public File file(String name) {
        return new File(folder, name);
    }

    public String read(String name) throws IOException {
        return file(name).exists() ? new String(Files.readAllBytes(file(name).toPath())) : "";
    }
}

package com.velrovan.matter_orb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import console.MatterOrbConsole;
import net.minecraft.server.level.ServerPlayer;

// A stand-in world in a temporary game directory, played through the console's verbs; each run returns what it printed.
final class Game implements AutoCloseable {
    final Path dir;
    private MatterOrbConsole console;

    private Game(Path dir) {
        this.dir = dir;
    }

    // Starts a world; config lines, when given, are the whole of config/matterorb-common.toml before the start.
    static Game start(Path dir, String... configLines) {
        Game game = new Game(dir);
        if (configLines.length > 0) {
            // The config is written before the server starts, so the first start already reads it.
            game.writeConfig(configLines);
        }
        game.console = new MatterOrbConsole(dir);
        return game;
    }

    void writeConfig(String... lines) {
        try {
            Files.createDirectories(dir.resolve("config"));
            // Joined with newlines and ending with one. This replaces any file already there.
            Files.writeString(dir.resolve("config/matterorb-common.toml"), String.join("\n", lines) + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    String config() {
        try {
            return Files.readString(dir.resolve("config/matterorb-common.toml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Saves and stops, then starts the same world again.
    void restart() {
        // The old server must stop before the new console starts on the same directory.
        console.server().stop();
        console = new MatterOrbConsole(dir);
    }

    String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Captures System.out with autoflush, so everything execute prints lands in the buffer.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                console.execute(line);
            }
        } finally {
            // Restored in finally, so an exception from execute still leaves the real output in
            // place.
            System.setOut(out);
        }
        String text = buffer.toString(StandardCharsets.UTF_8);
        // The captured text is also echoed to the real output, so test logs show each run.
        out.print(text);
        return text;
    }

    ServerPlayer player() {
        return console.server().getPlayer();
    }

    @Override
    public void close() {
        console.server().stop();
    }
}

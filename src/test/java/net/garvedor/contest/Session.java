package net.garvedor.contest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.Console;

/** The console started in a fresh game folder, with what it prints captured. */
final class Session implements AutoCloseable {
    final Console console;
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    Session(Path gameDir) throws Exception {
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        console = new Console(gameDir);
    }

    /** Runs the console lines and returns what they printed. */
    String run(String... lines) {
        return capture(() -> {
            for (String line : lines) console.run(line);
        });
    }

    String capture(Runnable action) {
        int from = printed.size();
        action.run();
        String out = printed.toString(StandardCharsets.UTF_8).substring(from);
        original.print(out);
        return out;
    }

    @Override
    public void close() {
        if (!console.stopped) run("stop");
        System.setOut(original);
    }
}

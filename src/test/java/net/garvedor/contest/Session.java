/*
 * Starts a console game in a given folder and collects everything it prints. Each call returns
 * only its own output, and that output is also echoed to the real output. Helpers look up players,
 * party members and the last jump state sent to a player. Closing stops the server if a test has
 * not, and restores standard output.
 */
package net.garvedor.contest;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.garvedor.contest.jump.JumpNetwork;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import standin.Console;

/** The console started in a fresh game folder, with what it prints captured. */
final class Session implements AutoCloseable {
    final Console console;
    /**
     * The real stream is kept so that close can restore it and capture can echo to it.
     */
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    Session(Path gameDir) throws Exception {
        // The redirect comes before the console starts, so startup output lands in the buffer too.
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
        // The buffer only grows, so the text from this length onward is what the action printed.
        int from = printed.toString(StandardCharsets.UTF_8).length();
        action.run();
        String out = printed.toString(StandardCharsets.UTF_8).substring(from);
        original.print(out);
        return out;
    }

    ServerPlayer player(String name) {
        return console.server.getPlayerList().getPlayerByName(name);
    }

    Pokemon party(String name, int slot) {
        // Slot is zero-based: 0 is party slot 1.
        return Cobblemon.INSTANCE.getStorage().getParty(player(name)).get(slot);
    }

    /** The last Magikarp Jump state the server sent to the player. */
    CompoundTag state(String name) {
        // The last State payload the server sent to that player is cast back to read its tag.
        return ((JumpNetwork.State) player(name).connection.received.get(JumpNetwork.State.TYPE)).data();
    }

    @Override
    public void close() {
        // Tests that already ran stop are not stopped again; standard output is restored either
        // way.
        if (!console.stopped) run("stop");
        System.setOut(original);
    }
}

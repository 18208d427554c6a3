/*
 * End-to-end tests of the contest panel, driven through the console. Each test creates two test
 * fish, sends one out, opens the player's wheel on it and clicks Contest. It then checks the
 * panel's printed layout and the actions that reach the server's contest script. The panel must
 * minimize, close, hide during a battle and give way to the jump game.
 */
package net.garvedor.contest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.client.CobblemonClient;

import dev.latvian.mods.kubejs.KubeJS;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.garvedor.contest.jump.client.JumpScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 15 to 17: the Contest panel, from the console, talking to the contest script stand-in. */
class ContestTest {
    /**
     * JUnit makes a fresh folder for each test, so every session starts with new game data.
     */
    @TempDir
    Path dir;

    /** Records the action of each request the contest script receives. */
    private static List<String> requests() {
        // Wraps whatever handler is registered at call time, so each test calls this after the
        // session is up. Each request's action is recorded before it is passed on unchanged.
        List<String> actions = new ArrayList<>();
        BiConsumer<ServerPlayer, CompoundTag> script = KubeJS.SERVER_SCRIPTS.get("garvedor_contest_ui");
        KubeJS.SERVER_SCRIPTS.put("garvedor_contest_ui", (player, data) -> {
            actions.add(data.getString("action"));
            script.accept(player, data);
        });
        return actions;
    }

    private static Session sentOut(Path dir) throws Exception {
        Session session = new Session(dir);
        // Two fish are created, one for each player, and the R key is pressed before any wheel is
        // opened, as each test here does.
        session.run("/magikarpjump testfish Alice perfect", "/magikarpjump testfish Bob low", "key r");
        return session;
    }

    @Test
    void pokemonWheelOpensThePanelWithTheMoves() throws Exception {
        try (Session s = sentOut(dir)) {
            List<String> actions = requests();
            assertTrue(s.run("wheel pokemon", "look").contains("[Contest]"));
            String panel = s.run("click Contest", "wait 100", "look");
            // Four move slots are shown two per row, with the kind and readiness under each name;
            // the empty fourth slot is inactive.
            assertTrue(panel.contains("  Magikarp · Contest | R to move\n  [Bounce] | [Tackle]\n  Physical · Ready | Physical · Ready\n"
                    + "  [Flail] | [Empty slot] (inactive)\n  Physical · Ready |  · Empty\n"), panel);
            // Opening the wheel sends nothing; only the Contest click sends one open request.
            assertEquals(List.of("open"), actions);
        }
    }

    @Test
    void readyMovePerformsThenCoolsDownAndThePanelRefreshes() throws Exception {
        try (Session s = sentOut(dir)) {
            // Slot 3 is given a status move, which the panel shows as inactive with no animation.
            s.party("Alice", 0).getMoveSet().setMove(3, Moves.getByName("splash").create());
            List<String> actions = requests();
            assertTrue(s.run("wheel pokemon", "click Contest", "wait 100", "look").contains("[Splash] (inactive)\n  Physical · Ready | Status · No animation"));
            // Clicking a ready physical move plays its animation on the client.
            assertTrue(s.run("click Tackle").contains("play] q.bedrock_primary('magikarp', 'physical')"));
            // One second after the use, both shown physical moves are inactive with a 4 s
            // cooldown.
            assertTrue(s.run("wait 1000", "look").contains("[Bounce] (inactive) | [Tackle] (inactive)\n  Physical · 4s | Physical · 4s"));
            s.run("click Refresh", "wait 2000");
            // The use is followed by an open request, and the explicit Refresh click comes after
            // it.
            assertEquals(List.of("open", "use", "open", "refresh"), actions);
            ContestSession session = ((ContestScreen) s.console.client.screen).session;
            // A reply that carries only the fish and session ids makes the panel ask for a newer
            // server script.
            CompoundTag outdated = new CompoundTag();
            outdated.putString("pokemon", session.pokemonId.toString());
            outdated.putString("session", session.token);
            GarvedorContestClient.receive(outdated);
            assertTrue(s.run("look").contains("Update the server script to prototype 0.5.0, then\n  Refresh."));
        }
    }

    @Test
    void panelMinimizesClosesAndGivesWayToBattlesAndMagikarpJump() throws Exception {
        try (Session s = sentOut(dir)) {
            List<String> actions = requests();
            s.run("wheel pokemon", "click Contest", "wait 100");
            // R shrinks the panel to a single bar line; the split keeps what follows the first two
            // printed lines.
            assertEquals("  Magikarp · Contest · Ready · R to open\n", s.run("key r", "look").split("\n", 3)[2]);
            assertTrue(s.run("key r", "look").contains("[Refresh]"));
            s.run("click Close");
            assertEquals("close", actions.getLast());
            assertNull(s.console.client.screen);
            s.run("wheel pokemon", "click Contest", "wait 100");
            // Any non-null battle hides the panel within one tick. The finally block clears the
            // global battle so later tests start outside a battle.
            CobblemonClient.INSTANCE.setBattle(new Object());
            try {
                assertTrue(s.run("wait 50", "look").contains("(nothing on screen)"));
            } finally {
                CobblemonClient.INSTANCE.setBattle(null);
            }
            // An incoming challenge sends close to the script and replaces the panel with the jump
            // screen.
            s.run("wheel pokemon", "click Contest", "wait 100", "as Bob /magikarpjump challenge Alice");
            assertTrue(s.console.client.screen instanceof JumpScreen);
            assertEquals("close", actions.getLast());
            // Once the game is accepted, opening Contest is refused with an action bar message.
            String refused = s.run("click Accept", "wheel pokemon", "click Contest", "wait 100");
            assertTrue(refused.contains("[Alice · action bar] Finish or cancel Magikarp Jump before opening Contest."));
        }
    }
}

/*
 * Client tests of the jump game, run through the console on the first player's client. They cover
 * offering the game on the player wheel and the jump screen following each phase. The screen's
 * keys for jump, minimize and escape are tested, as are the ascent cards of a solo perfect
 * preview. The peak card depends on the time of day.
 */
package net.garvedor.contest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garvedor.contest.jump.client.JumpScreen;
import net.garvedor.contest.mixin.WheelOptionsAccess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 12 to 14: Magikarp Jump on Alice's client, from the console. */
class JumpClientTest {
    @TempDir
    Path dir;

    @Test
    void playerWheelOffersMagikarpJumpAndChallenges() throws Exception {
        try (Session s = new Session(dir)) {
            s.run("/magikarpjump testfish Alice low", "/magikarpjump testfish Bob low");
            // The game is offered only on another player's wheel, not on one's own.
            assertFalse(s.run("wheel Alice", "look").contains("[Magikarp Jump]"));
            assertTrue(s.run("wheel Bob", "look").contains("[Magikarp Jump]"));
            // The wheel screen exposes its options through the mixin accessor.
            assertTrue(s.console.client.screen instanceof WheelOptionsAccess);
            // Clicking the option sends a challenge, which the other player receives, and opens
            // the jump screen for the challenger.
            String challenged = s.run("click Magikarp Jump", "wait 50");
            assertTrue(challenged.contains("[Bob] [Magikarp Jump] Alice challenged you to Magikarp Jump."));
            assertTrue(s.console.client.screen instanceof JumpScreen);
        }
    }

    @Test
    void jumpScreenFollowsTheGameAndItsKeys() throws Exception {
        try (Session s = new Session(dir)) {
            s.run("/magikarpjump testfish Alice low", "/magikarpjump testfish Bob low", "/magikarpjump challenge Bob");
            String waiting = s.run("look");
            assertTrue(waiting.contains("Waiting for acceptance…") && waiting.contains("[Waiting for opponent] (inactive)")
                    && waiting.contains("Challenge expires in 30s"));
            // Closing the waiting screen cancels the challenge, and every player gets the close
            // message.
            assertTrue(s.run("click Close").contains("[Alice] [Magikarp Jump] Alice closed the game."));
            s.run("as Bob /magikarpjump challenge Alice");
            assertTrue(s.run("look").contains("You have been challenged!\n  Both players"));
            // Accepting starts a countdown that shows its seconds left.
            assertTrue(s.run("click Accept", "look").contains("Get ready · 3"));
            // 3300 ms is past the 3000 ms countdown, so the timing meter is running.
            String timing = s.run("wait 3300", "look");
            assertTrue(timing.contains("Press Jump or Space at the peak!") && timing.contains("Opponent choosing")
                    && timing.contains("[Jump! · Space]\n"));
            // The power reading changes within 200 ms, which shows the meter moves.
            assertNotEquals(power(timing), power(s.run("wait 200", "look")));
            assertTrue(s.run("key space", "look").contains("Power locked · waiting for opponent"));
            // R shrinks the screen to a two-line bar that keeps the current status.
            assertEquals("  Magikarp Jump · R to open\n  Power locked · waiting for opponent\n", s.run("key r", "look").split("\n", 3)[2]);
            assertTrue(s.run("key r", "look").contains("MAGIKARP JUMP"));
            // The opponent locks at meter time 600, which sets the opponent's 5.87-block height
            // checked below.
            s.run("wait 100", "as Bob lock 600", "wait 50");
            String locked = s.run("look");
            assertTrue(locked.contains("Both locked · here we go!") && locked.contains("Opponent locked"));
            String result = s.run("wait 6000", "key r", "look");
            // The pattern accepts any own height but fixes the opponent's.
            assertTrue(Pattern.compile("You  \\d+\\.\\d\\d blocks\n  Opponent  5\\.87 blocks\n").matcher(result).find(), result);
            s.run("as Bob /magikarpjump challenge Alice");
            // A new challenge arriving while minimized shows the challenged prompt on the bar.
            assertTrue(s.run("key r", "look").contains("Magikarp Jump · R to open\n  You have been challenged!"));
            // Escape on the challenge declines it, and the screen closes.
            assertTrue(s.run("key r", "key escape").contains("[Alice] [Magikarp Jump] Alice declined the challenge."));
            assertFalse(s.console.client.screen instanceof JumpScreen);
        }
    }

    /**
     * Returns the first "Power N%" label in the screen text, and fails the test when there is
     * none.
     */
    private static String power(String look) {
        Matcher matcher = Pattern.compile("Power +\\d+%").matcher(look);
        assertTrue(matcher.find(), look);
        return matcher.group();
    }

    @Test
    void ascentCardsShowTheFlightAndTheCelestialApex() throws Exception {
        try (Session s = new Session(dir)) {
            // The solo preview needs only the challenger's fish and gives no rewards.
            s.run("/magikarpjump testfish Alice low", "/magikarpjump testperfect");
            String climbing = s.run("wait 2000", "look");
            assertTrue(climbing.contains("INTO SPACE\n  Alice · Magikarp\n"), climbing);
            assertTrue(climbing.contains("SOLO TEST · NO REWARDS"));
            // About 5.5 s into the flight the apex card names the solar form in daytime.
            assertTrue(s.run("wait 3500", "look").contains("SOLAR DRAGON"));
            // Setting time 13000 makes it night, so the next preview's apex card names the lunar
            // form.
            s.run("/magikarpjump cancel", "time 13000", "/magikarpjump testperfect", "wait 5500");
            assertTrue(s.run("look").contains("LUNAR DRAGON"));
        }
    }
}

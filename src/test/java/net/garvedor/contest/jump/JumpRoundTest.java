/*
 * Unit tests of one jump round with the clock passed in. Inviting, accepting and locking move the
 * round through countdown, timing, charge, flight, landing and result. The round cancels when the
 * invite expires or the timing phase runs out. The tests check the lock window against the server
 * clock, the solo perfect preview and who is eligible for a reward.
 */
package net.garvedor.contest.jump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class JumpRoundTest {
    /**
     * A fixed base time keeps every moment in the tests exact.
     */
    private static final long T = 1_000_000L;
    private final UUID first = UUID.randomUUID();
    private final UUID second = UUID.randomUUID();

    /**
     * The invited player accepts at the base time with the given fish and the plain build, which
     * starts the countdown.
     */
    private JumpRound accepted(JumpRules.Fish fish) {
        JumpRound round = new JumpRound(first, second, T);
        assertTrue(round.accept(second, fish, JumpRulesTest.PLAIN, T));
        return round;
    }

    @Test
    void onlyTheInvitedPlayerAcceptsWithinThirtySeconds() {
        JumpRound round = new JumpRound(first, second, T);
        // The inviter cannot accept, and the 30 s window ends just before 30000 ms.
        assertFalse(round.accept(first, JumpRulesTest.PLAIN, JumpRulesTest.PLAIN, T));
        assertFalse(round.accept(second, JumpRulesTest.PLAIN, JumpRulesTest.PLAIN, T + 30_000));
        assertTrue(round.accept(second, JumpRulesTest.PLAIN, JumpRulesTest.PLAIN, T + 29_999));
        assertEquals(JumpRound.Phase.COUNTDOWN, round.phase());
    }

    @Test
    void lockAcceptsOnlyPressesInsideTheWindowOfTheServerClock() {
        JumpRound round = accepted(JumpRulesTest.PLAIN);
        // No lock is accepted during the countdown.
        assertFalse(round.lock(first, 0, T + 1000, 0));
        // The base time plus the 3000 ms countdown plus 1200 puts the meter at 1200 ms into
        // timing.
        long now = T + 3000 + 1200;
        assertFalse(round.lock(first, 1301, now, 0));
        // With no latency allowance, 1050 is the earliest accepted press: 150 ms behind the meter.
        // 1049 fails, and 1301 ahead of the meter fails too.
        assertFalse(round.lock(first, 1049, now, 0));
        assertTrue(round.lock(first, 1050, now, 0));
        // A player who has locked cannot lock again.
        assertFalse(round.lock(first, 1200, now, 0));
        // An allowance of 200 lets a press 550 ms behind the meter through.
        assertTrue(round.lock(second, 650, now, 200));
        assertEquals(JumpRound.Phase.CHARGE, round.phase());
    }

    @Test
    void phasesRunToTheResultOnTime() {
        JumpRound round = accepted(JumpRulesTest.PLAIN);
        round.tick(T + 2999);
        assertEquals(JumpRound.Phase.COUNTDOWN, round.phase());
        round.tick(T + 3000);
        assertEquals(JumpRound.Phase.TIMING, round.phase());
        long locked = T + 4200;
        round.lock(first, 1200, locked, 0);
        round.lock(second, 1200, locked, 0);
        assertEquals(0, round.holdMs());
        long[] at = {locked + 999, locked + 1000, locked + 1000 + round.flightMs(), locked + 1800 + round.flightMs()};
        JumpRound.Phase[] expected = {JumpRound.Phase.CHARGE, JumpRound.Phase.FLIGHT, JumpRound.Phase.LANDING, JumpRound.Phase.RESULT};
        for (int i = 0; i < at.length; i++) {
            round.tick(at[i]);
            assertEquals(expected[i], round.phase());
        }
    }

    @Test
    void expiryAndTheTimingTimeOutCancelWithTheirMessages() {
        JumpRound invited = new JumpRound(first, second, T);
        // The invite is cancelled at exactly 30000 ms.
        invited.tick(T + 30_000);
        assertEquals(JumpRound.Phase.CANCELLED, invited.phase());
        assertEquals("The challenge expired.", invited.message());
        JumpRound timing = accepted(JumpRulesTest.PLAIN);
        timing.tick(T + 3000);
        // Timing began at T+3000, so the timeout comes 20000 ms later.
        timing.tick(T + 23_000);
        assertEquals("Time ran out before both players locked their jump.", timing.message());
    }

    @Test
    void previewIsAPerfectSoloFlightWithoutRewards() {
        // The preview starts straight in charge at full power with the perfect hold, so each phase
        // end adds holdMs.
        JumpRound preview = JumpRound.perfectPreview(first, 1.5D, T);
        assertEquals(JumpRound.Phase.CHARGE, preview.phase());
        assertTrue(preview.isPreview() && preview.perfect(0));
        assertEquals(JumpRules.PERFECT_HOLD_MS, preview.holdMs());
        preview.tick(T + 1000);
        preview.tick(T + 1000 + preview.flightMs() + preview.holdMs());
        preview.tick(T + 1800 + preview.flightMs() + preview.holdMs());
        assertEquals(JumpRound.Phase.RESULT, preview.phase());
        // Even a perfect preview is never eligible for a reward.
        assertFalse(JumpRewardPolicy.eligible(preview, 0));
    }

    @Test
    void rewardsGoOnlyToAPerfectBuildLockedAtFullPowerOnceTheResultIsIn() {
        // The first player gets the perfect build, so only player 0 can earn a reward.
        JumpRound round = accepted(JumpRulesTest.PERFECT);
        round.lock(first, 1200, T + 4200, 0);
        round.lock(second, 1200, T + 4200, 0);
        // Locked at full power but not yet at the result, the player is not eligible.
        assertFalse(JumpRewardPolicy.eligible(round, 0));
        round.tick(T + 5200);
        round.tick(T + 5200 + round.flightMs() + round.holdMs());
        round.tick(T + 6000 + round.flightMs() + round.holdMs());
        assertTrue(JumpRewardPolicy.eligible(round, 0));
        assertFalse(JumpRewardPolicy.eligible(round, 1));
        // The plain-build player 1 and index 2, which has no player, are both refused.
        assertFalse(JumpRewardPolicy.eligible(round, 2));
    }
}

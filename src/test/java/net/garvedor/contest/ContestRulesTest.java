/*
 * Unit tests for the contest panel's client state and for choosing a wheel target, run without a
 * game. A reply carries a sequence number, and the state keeps only newer replies. A request
 * starts a wait that a reply or a timeout ends. The tests check when a move may be used and that
 * the wheel resolves a target only when the candidate is owned.
 */
package net.garvedor.contest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ContestRulesTest {
    /**
     * Two moves are used in the tests: slot 0 is supported and slot 1 is not, which the canUse
     * checks rely on.
     */
    private static final List<ContestMenuState.Move> MOVES = List.of(
            new ContestMenuState.Move("tackle", "Tackle", "Physical", true), new ContestMenuState.Move("splash", "Splash", "Status", false));

    /**
     * Builds a reply that varies only in sequence, cooldown, error flag, action and message, so
     * each test changes only what it checks.
     */
    private static ContestMenuState.Reply reply(int sequence, long cooldownMs, boolean error, String action, String message) {
        return new ContestMenuState.Reply(sequence, true, "Magikarp", message, cooldownMs, true, MOVES, error, action);
    }

    @Test
    void olderRepliesAreDroppedAndAClosedMenuIgnoresReplies() {
        ContestMenuState state = new ContestMenuState();
        assertTrue(state.accept(reply(2, 0, false, "refresh", "newer"), 0));
        // Sequence 1 arrives after 2 and is rejected, so the shown message stays that of the newer
        // reply.
        assertFalse(state.accept(reply(1, 0, false, "refresh", "older"), 0));
        assertEquals("newer", state.message);
        state.close();
        // After close, even a newer sequence is refused.
        assertFalse(state.accept(reply(3, 0, false, "refresh", "late"), 0));
    }

    @Test
    void aMissingReplyFailsAfterSixSeconds() {
        ContestMenuState state = new ContestMenuState();
        // The request starts its wait at 1000 ms; the check at 7000 is exactly 6000 ms later and
        // is still waiting, and at 7001 it has failed.
        state.request("open", 1000);
        state.tick(7000);
        assertTrue(state.waiting);
        state.tick(7001);
        assertTrue(state.failed && !state.waiting);
        assertEquals("No server response. Refresh or check latest.log.", state.message);
    }

    @Test
    void aRefreshKeepsAFailureWhichTheNextOpenClears() {
        ContestMenuState state = new ContestMenuState();
        // An error reply on a use sets the failed state, and a later refresh reply neither clears
        // it nor replaces its message.
        state.accept(reply(1, 0, true, "use", "Magikarp is resting."), 0);
        state.accept(reply(2, 0, false, "refresh", "Ready"), 0);
        assertTrue(state.failed);
        assertEquals("Magikarp is resting.", state.message);
        // request returns the sequence it sent, so the open reply matches it, and an accepted open
        // clears the failure.
        state.accept(reply(state.request("open", 0), 0, false, "open", "Ready"), 0);
        assertFalse(state.failed);
    }

    @Test
    void aMoveCanBeUsedOnlyWhenReadySupportedAndNotWaiting() {
        ContestMenuState state = new ContestMenuState();
        // A 5000 ms cooldown received at time 0 makes slot 0 usable from 5000 ms on, not at 4999.
        state.accept(reply(1, 5000, false, "use", ""), 0);
        assertFalse(state.canUse(0, 4999));
        assertTrue(state.canUse(0, 5000));
        // Slot 1 is the unsupported move, so it is refused even when ready.
        assertFalse(state.canUse(1, 5000));
        // A pending request blocks every use until its reply arrives.
        state.request("use", 5000);
        assertFalse(state.canUse(0, 5000));
    }

    @Test
    void wheelTargetResolvesOnlyToAnOwnedCandidate() {
        UUID wild = UUID.randomUUID();
        UUID owned = UUID.randomUUID();
        UUID pokemon = UUID.randomUUID();
        List<WheelTargetResolver.Candidate> candidates = List.of(
                new WheelTargetResolver.Candidate(wild, UUID.randomUUID(), false), new WheelTargetResolver.Candidate(owned, pokemon, true));
        // The wild candidate is not owned, so it gives no target; the owned one gives its stored
        // id.
        assertEquals(Optional.empty(), WheelTargetResolver.resolve(wild, candidates));
        assertEquals(Optional.of(pokemon), WheelTargetResolver.resolve(owned, candidates));
    }
}

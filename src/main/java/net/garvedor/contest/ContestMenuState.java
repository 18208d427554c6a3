/*
 * Holds the client's contest menu state: request stamps each outgoing action with a rising
 * sequence number, accept applies server replies in order, tick ends a request that goes
 * unanswered, and canUse combines the flags to decide whether a move slot can be pressed. Only
 * "open" and "use" set waiting; other actions just use up a sequence number. After close, accept
 * rejects every reply and canUse is false.
 */
package net.garvedor.contest;

import java.util.ArrayList;
import java.util.List;

/** Client-side view of the contest menu; handling is independent of Minecraft classes. */
public final class ContestMenuState {
    public record Move(String id, String name, String category, boolean supported) {}

    public record Reply(
        int sequence, boolean active, String name, String message, long cooldownMs,
        boolean hasMoves, List<Move> moves, boolean error, String action) {}

    /**
     * Always exactly four slots, from the constructor and from accept, so move accepts slots 0 to
     * 3 only.
     */
    private final List<Move> moves = new ArrayList<>();
    public String name = "Contest";
    public String message = "Opening contest...";
    public boolean active;
    public boolean waiting;
    public boolean minimized;
    public boolean closed;
    public boolean failed;
    public int sequence;
    /**
     * Starts at -1 so the first reply, with any sequence of 0 or more, passes the staleness check.
     */
    public int lastReply = -1;
    public int awaitedSequence;
    public long readyAt;
    public long requestAt;

    public ContestMenuState() { for (int i = 0; i < 4; i++) moves.add(empty()); }

    private static Move empty() { return new Move("", "Empty slot", "", false); }

    public Move move(int slot) { return moves.get(slot); }

    public int request(String action, long now) {
        sequence++;
        if (action.equals("open") || action.equals("use")) {
            waiting = true;
            failed = false;
            awaitedSequence = sequence;
            requestAt = now;
            message = action.equals("use") ? "Requesting performance..." : "Updating contest...";
        }
        return sequence;
    }

    /** Returns false when the menu is closed or the reply is older than the last accepted one. */
    public boolean accept(Reply r, long now) {
        // An equal sequence is accepted again: with lastReply 5, a reply numbered 4 is dropped but
        // a repeated 5 is reapplied.
        if (closed || r.sequence() < lastReply) return false;
        lastReply = r.sequence();
        // A reply to an earlier request leaves waiting set: awaiting 7, a reply numbered 6 keeps
        // the menu waiting.
        if (r.sequence() >= awaitedSequence) waiting = false;
        active = r.active();
        if (!r.name().isEmpty()) name = r.name();
        // A negative cooldown is clamped to zero, so the moves are ready at once.
        readyAt = now + Math.max(0, r.cooldownMs());
        if (r.hasMoves()) {
            moves.clear();
            // Short move lists are padded with empty slots, and entries beyond four are ignored.
            for (int i = 0; i < 4; i++) moves.add(i < r.moves().size() ? r.moves().get(i) : empty());
        }
        if (r.error()) { failed = true; message = r.message(); }
        else if (!failed || !r.action().equals("refresh")) { failed = false; message = r.message(); }
        return true;
    }

    /** Stops waiting and reports a failure after six seconds without a reply. */
    public void tick(long now) {
        // Fires only when more than 6000 ms have strictly passed since requestAt.
        if (waiting && now - requestAt > 6000L) {
            waiting = false;
            active = false;
            failed = true;
            message = "No server response. Refresh or check latest.log.";
        }
    }

    public boolean canUse(int slot, long now) {
        return !closed && active && !waiting && now >= readyAt && move(slot).supported();
    }

    public void toggle() { if (!closed) minimized = !minimized; }

    public void close() { closed = true; active = false; waiting = false; }
}

/*
 * Holds the state machine for one two-player jump contest, which runs from invitation through
 * countdown, timing, charge, flight and landing to either a result or a cancellation. Callers
 * drive it with accept, lock and cancel, and must call tick with the current time to advance the
 * timed phases; lock calls tick itself before it checks anything. Each phase change and each
 * accepted lock bumps revision. perfectPreview builds a round that starts directly in CHARGE with
 * one fixed fish and disallows rewards.
 */
package net.garvedor.contest.jump;

import java.util.UUID;

public final class JumpRound {
    public enum Phase { INVITED, COUNTDOWN, TIMING, CHARGE, FLIGHT, LANDING, RESULT, CANCELLED }

    public final UUID id = UUID.randomUUID();
    public final UUID first;
    public final UUID second;
    public final long invitedAt;
    private Phase phase = Phase.INVITED;
    private long phaseAt;
    /**
     * Scheduled start of TIMING, set by accept; lock measures declared press times from it.
     */
    private long timingAt;
    /**
     * Per-player slots, with index 0 for first and index 1 for second, matching index(UUID).
     */
    private final JumpRules.Fish[] fish = new JumpRules.Fish[2];
    /**
     * Boxed so that null means the player has not locked yet.
     */
    private final Double[] powers = new Double[2];
    private final double[] heights = new double[2];
    private String message = "";
    /**
     * Goes up on every phase change and every accepted lock, so observers can tell whether the
     * round has changed.
     */
    private int revision;
    /**
     * Keeps the rules default until both players lock, or is replaced immediately in a preview.
     */
    private int flightMs = JumpRules.FLIGHT_MS;
    private int holdMs;
    private boolean preview;

    public JumpRound(UUID first, UUID second, long now) {
        if (first.equals(second)) {
            throw new IllegalArgumentException("Challenge another player.");
        }
        this.first = first;
        this.second = second;
        this.invitedAt = now;
        this.phaseAt = now;
    }

    public int index(UUID player) {
        // Returns -1 for anyone outside the round, which lets lock reject outsiders.
        return first.equals(player) ? 0 : second.equals(player) ? 1 : -1;
    }

    public boolean isPreview() {
        return preview;
    }

    public boolean rewardsAllowed() {
        return !preview;
    }

    public static JumpRound perfectPreview(UUID owner, double sizeCeiling, long now) {
        // The second player is a random id, so only slot 0 is filled and fish[1] and powers[1]
        // stay null.
        JumpRound round = new JumpRound(owner, UUID.randomUUID(), now);
        round.preview = true;
        round.fish[0] = JumpRules.perfectFixture(sizeCeiling);
        round.powers[0] = 1.0D;
        round.heights[0] = JumpRules.height(round.fish[0], 1.0D);
        round.flightMs = JumpRules.flightDuration(round.heights[0]);
        round.holdMs = JumpRules.PERFECT_HOLD_MS;
        round.setPhase(Phase.CHARGE, now);
        return round;
    }

    public Phase phase() {
        return phase;
    }

    public long phaseAt() {
        return phaseAt;
    }

    public long timingAt() {
        return timingAt;
    }

    public int revision() {
        return revision;
    }

    public String message() {
        return message;
    }

    public boolean locked(int index) {
        return powers[index] != null;
    }

    public double power(int index) {
        return powers[index] == null ? 0.0D : powers[index];
    }

    public double height(int index) {
        return heights[index];
    }

    public JumpRules.Fish fish(int index) {
        return fish[index];
    }

    public boolean perfect(int index) {
        // Exact comparison: only a meter result of exactly 1.0 counts, and only with a
        // perfect-build fish.
        return locked(index) && powers[index] == 1.0D && fish[index].perfectBuild();
    }

    public int flightMs() {
        return flightMs;
    }

    public int holdMs() {
        return holdMs;
    }

    public double flightProgress(long now) {
        return JumpRules.flightProgress(now - phaseAt, flightMs, holdMs);
    }

    public boolean terminal() {
        return phase == Phase.RESULT || phase == Phase.CANCELLED;
    }

    public boolean accept(UUID actor, JumpRules.Fish firstFish, JumpRules.Fish secondFish, long now) {
        // Only the invited second player may accept, only while INVITED, and only within the 30000
        // ms window that tick uses for expiry; for example, invitedAt 1000 and now 31000 differ by
        // 30000 and are rejected.
        if (!second.equals(actor) || phase != Phase.INVITED || now - invitedAt >= 30000) {
            return false;
        }
        fish[0] = firstFish;
        fish[1] = secondFish;
        // The countdown ends at a fixed time, and tick later moves the round into TIMING at
        // exactly that time.
        timingAt = now + JumpRules.COUNTDOWN_MS;
        setPhase(Phase.COUNTDOWN, now);
        return true;
    }

    public boolean lock(UUID actor, long declaredElapsedMs, long now, int pingMs) {
        // Ticking first moves a countdown that has already ended into TIMING, so a press just
        // after the countdown is not refused.
        tick(now);
        int index = index(actor);
        if (index < 0 || phase != Phase.TIMING || powers[index] != null) {
            return false;
        }

        long elapsed = now - timingAt;
        // Accept a client-reported press time within a latency-based window of the server clock.
        long allowance = Math.clamp(pingMs * 2L + 150, 150, 1000);
        // Rejects negative times, times at or beyond the choose window, times more than 100 ms
        // ahead of server elapsed time, and times older than the allowance; with elapsed 2000 and
        // allowance 230, values from 1770 to 2100 pass.
        if (declaredElapsedMs < 0 || declaredElapsedMs >= JumpRules.CHOOSE_MS ||
                declaredElapsedMs > elapsed + 100 || declaredElapsedMs < elapsed - allowance) {
            return false;
        }

        powers[index] = JumpRules.meter(declaredElapsedMs);
        heights[index] = JumpRules.height(fish[index], powers[index]);
        revision++;
        // Once both players lock, flight lasts as long as the taller jump needs, and the perfect
        // hold applies if either player is perfect.
        if (powers[0] != null && powers[1] != null) {
            flightMs = JumpRules.flightDuration(Math.max(heights[0], heights[1]));
            holdMs = perfect(0) || perfect(1) ? JumpRules.PERFECT_HOLD_MS : 0;
            setPhase(Phase.CHARGE, now);
        }
        return true;
    }

    public void tick(long now) {
        switch (phase) {
            case INVITED -> {
                if (now - invitedAt >= 30000) {
                    cancel("The challenge expired.", now);
                }
            }
            case COUNTDOWN -> {
                if (now >= timingAt) {
                    // Using timingAt instead of now makes TIMING's phaseAt the scheduled start
                    // even when tick runs late.
                    setPhase(Phase.TIMING, timingAt);
                }
            }
            case TIMING -> {
                if (now - timingAt >= JumpRules.CHOOSE_MS) {
                    cancel("Time ran out before both players locked their jump.", now);
                }
            }
            case CHARGE -> {
                if (now - phaseAt >= JumpRules.CHARGE_MS) {
                    setPhase(Phase.FLIGHT, now);
                }
            }
            case FLIGHT -> {
                // Flight covers the flight time plus any perfect hold.
                if (now - phaseAt >= flightMs + holdMs) {
                    setPhase(Phase.LANDING, now);
                }
            }
            case LANDING -> {
                if (now - phaseAt >= JumpRules.LAND_MS) {
                    setPhase(Phase.RESULT, now);
                }
            }
            default -> {
            }
        }
    }

    public void cancel(String reason, long now) {
        // A second cancel or a late expiry leaves a finished round and its first reason unchanged.
        if (terminal()) {
            return;
        }
        this.message = reason;
        setPhase(Phase.CANCELLED, now);
    }

    private void setPhase(Phase next, long now) {
        this.phase = next;
        this.phaseAt = now;
        this.revision++;
    }
}

/*
 * Grants rewards only to fish index 0 or 1, in the result phase, when allowed and perfect.
 */
package net.garvedor.contest.jump;

public final class JumpRewardPolicy {
    private JumpRewardPolicy() {
    }

    public static boolean eligible(JumpRound round, int fish) {
        return fish >= 0 && fish < 2 && round.phase() == JumpRound.Phase.RESULT && round.rewardsAllowed() &&
                round.perfect(fish);
    }
}

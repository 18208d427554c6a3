/*
 * Pure rules for a jump contest: meter() turns elapsed milliseconds into a power in [0, 1],
 * height() turns a Fish and that power into an apex height, and flightDuration(), flightProgress()
 * and flightHeight() turn that peak into a timed parabolic flight. Fish validates its measurements
 * and supplies the weighted stat average, capped size and rescaled weight that height() combines.
 * The remaining helpers cover day detection, ranking at two decimals, cube-law weight estimates
 * and a fully trained test fish.
 */
package net.garvedor.contest.jump;

/**
 * Authoritative Magikarp Jump constants and formulas shared by the server and
 * client presentation.
 */
public final class JumpRules {
    /**
     * Durations are milliseconds; FLIGHT_MS is also the floor that flightDuration() returns.
     */
    public static final int METER_PERIOD_MS = 2400, COUNTDOWN_MS = 3000, CHOOSE_MS = 20000, CHARGE_MS = 1000,
            FLIGHT_MS = 4000, LAND_MS = 800, PERFECT_HOLD_MS = 3000;
    public static final double MAX_HEIGHT = 100_000.0, DEFAULT_SIZE_CEILING = 1.5, SPACE_HEIGHT = 1_024.0;

    /** Training choices that count toward a perfect build. */
    public record Build(int level, int hpEvs, int attackEvs, int specialAttackEvs, boolean maxIvs,
            boolean bestNature, boolean floatStone) {
        /**
         * Level 1 with no EVs, so trainedPerfectly() is false for this default.
         */
        public static final Build NONE = new Build(1, 0, 0, 0, false, false, false);

        public boolean trainedPerfectly() {
            // HP and Attack EVs must be exactly 252, while Special Attack needs only 4 or more.
            return level == 100 && hpEvs == 252 && attackEvs == 252 && specialAttackEvs >= 4 && maxIvs
                    && bestNature && floatStone;
        }
    }

    /** Raw Cobblemon stats, scale and weight. */
    public record Fish(int hp, int attack, int specialAttack, int speed, int defence, int specialDefence,
            double sizeRatio, double weightKg, double sizeCeiling, Build build) {
        public Fish(int hp, int attack, int specialAttack, int speed, int defence, int specialDefence,
                double sizeRatio, double weightKg) {
            this(hp, attack, specialAttack, speed, defence, specialDefence, sizeRatio, weightKg,
                    DEFAULT_SIZE_CEILING, Build.NONE);
        }

        public Fish {
            // The convenience constructor also passes through this check, so any fish with a stat
            // below 1, a NaN, infinite or non-positive measurement, or a null build throws.
            if (hp < 1 || attack < 1 || specialAttack < 1 || speed < 1 || defence < 1 || specialDefence < 1
                    || !Double.isFinite(sizeRatio) || !Double.isFinite(weightKg) || sizeRatio <= 0
                    || weightKg <= 0 || !Double.isFinite(sizeCeiling) || sizeCeiling <= 0 || build == null)
                throw new IllegalArgumentException("Magikarp has invalid stats or measurements.");
        }

        public double weightedStats() {
            // The weights sum to 1.00, so the result is a weighted average lying between the
            // lowest and highest stat.
            return .30 * hp + .25 * attack + .18 * specialAttack + .12 * speed + .09 * defence
                    + .06 * specialDefence;
        }

        public double competitiveSize() {
            // The size is capped at the ceiling; for example, ratio 1.8 with ceiling 1.5 gives
            // 1.5.
            return Math.min(sizeRatio, sizeCeiling);
        }

        public double competitiveWeight() {
            // Weight shrinks with the cube of the capping factor: ratio 1.8, ceiling 1.5 and 20 kg
            // give 20 × (1.5/1.8)³ ≈ 11.57 kg. When the ratio is at or under the ceiling, the
            // factor is 1.
            return weightKg * Math.pow(competitiveSize() / sizeRatio, 3);
        }

        public boolean perfectBuild() {
            // The 1e-6 tolerance lets a ratio that rounding leaves just below the ceiling still
            // count.
            return build.trainedPerfectly() && sizeRatio + 0.000001 >= sizeCeiling;
        }
    }

    /** Triangle-wave power meter; values near the top snap to a full charge. */
    public static double meter(double elapsedMs) {
        // Negative or non-finite times give zero power instead of a negative phase.
        if (!Double.isFinite(elapsedMs) || elapsedMs < 0)
            return 0;
        double phase = (elapsedMs % METER_PERIOD_MS) / METER_PERIOD_MS;
        // Raw power rises from 0 at phase 0 to 1 at phase 0.5 and falls back; elapsed 600 gives
        // phase 0.25 and raw 0.5.
        double raw = 1.0 - Math.abs(2 * phase - 1);
        // Raw power of 0.975 or more means phase 0.4875 to 0.5125, a 60 ms window in each 2400 ms
        // period that snaps to full charge.
        return raw >= 0.975 - 1e-9 ? 1.0 : raw;
    }

    /** Apex height for a fish and a meter power in [0, 1]. */
    public static double height(Fish fish, double power) {
        // Out-of-range or NaN power throws rather than being clamped.
        if (!Double.isFinite(power) || power < 0 || power > 1)
            throw new IllegalArgumentException("Invalid jump power.");
        double bodySize = Math.pow(fish.competitiveSize(), 1.4);
        // A 10 kg competitive weight gives density 1, heavier fish less.
        double density = Math.pow(10.0 / fish.competitiveWeight(), 0.25);
        // Timing scales the base from 0.35 at zero power to 1.5 at full power.
        double timing = 0.35 + 1.15 * power;
        // The base is always positive, so the tanh step keeps compressed between 1.5 and 31.5; for
        // example, a base of 30 gives 1.5 + 30 × tanh(1) ≈ 24.35.
        double flexibleBase = (3.0 + fish.weightedStats() / 6.0)
                * bodySize * density * timing;
        // Smoothly compress the ordinary base below about 31.5 blocks.
        double compressed = 1.5 + 30.0 * Math.tanh(flexibleBase / 30.0);
        // Well-trained fish gain a steep extra ascent at high power.
        double divergence = Math.max(0,
                (fish.weightedStats() - 35.0) / 100.0);
        // Weighted stats of 35 or less add nothing here. The perfect fixture averages 158.5,
        // giving divergence 1.235 and a factor of about 1507 before the size, density and power³
        // terms.
        double cappedTransition = 800.0 * Math.pow(divergence, 3.0)
                * bodySize * density * Math.pow(power, 3.0);
        return Math.min(MAX_HEIGHT, compressed + cappedTransition);
    }

    public static int flightDuration(double peak) {
        // Peaks up to 32 give 4000 ms, and a peak of 320 gives 4000 + 1800 × 1 = 5800 ms. The sum
        // is clamped to 4000–12000 and truncated to int.
        return (int) Math.clamp(
                FLIGHT_MS + 1800.0 * Math.log10(Math.max(1.0, peak / 32.0)), FLIGHT_MS, 12000);
    }

    /**
     * Fraction of the server-scaled trajectory completed, held at the apex
     * for holdMs.
     */
    public static double flightProgress(long elapsedMs, int movingMs, int holdMs) {
        // Movement covers the first half of movingMs, holds at 0.5 for holdMs, then resumes with
        // the hold subtracted. With movingMs 4000 and holdMs 3000, elapsed 1000 gives 0.25,
        // anything from 2000 to 5000 gives 0.5, and 6000 gives 0.75.
        double half = movingMs / 2.0;
        if (elapsedMs <= half)
            return Math.clamp((double) elapsedMs / movingMs, 0, .5);
        if (elapsedMs <= half + holdMs)
            return .5;
        return Math.clamp((double) (elapsedMs - holdMs) / movingMs, .5, 1);
    }

    public static boolean isDay(long dayTime) {
        // Day is the first 12000 ticks of each 24000-tick cycle; floorMod keeps negative times in
        // range.
        return Math.floorMod(dayTime, 24_000) < 12_000;
    }

    public static double flightHeight(double peak, double progress) {
        double t = Math.clamp(progress, 0, 1);
        // The parabola is 0 at both ends and equals peak at t = 0.5; t = 0.25 gives 0.75 × peak.
        return 4.0 * peak * t * (1.0 - t);
    }

    public static int compare(double first, double second) {
        // Values are ranked after rounding to hundredths, so 10.004 and 10.0 compare equal.
        return Long.compare(Math.round(first * 100.0), Math.round(second * 100.0));
    }

    public static double estimatedWeight(double formKg, double bodyScale) {
        // Weight grows with the cube of the body scale: scale 1.5 on 10 kg gives 33.75 kg.
        return formKg * bodyScale * bodyScale * bodyScale;
    }

    /** Fully trained fish at the given size ceiling. */
    public static Fish perfectFixture(double sizeCeiling) {
        // The size ratio equals the ceiling, so perfectBuild() is true and competitiveWeight()
        // equals weightKg; ceiling 1.5 gives 10 × 3.375 × 0.5 = 16.875 kg.
        return new Fish(244, 130, 67, 196, 146, 68, sizeCeiling,
                estimatedWeight(10, sizeCeiling) * .5, sizeCeiling,
                new Build(100, 252, 252, 4, true, true, true));
    }

    private JumpRules() {
    }
}

/*
 * Unit tests pin the jump rules by example: the repeating power meter, jump height with its cap
 * and power check, the bounds on flight duration, flight progress that pauses at the apex,
 * comparison to hundredths, the day half of each day, and the checks in Fish. Two shared fish
 * serve the height tests: PERFECT from the rule class's own fixture with 1.5, and PLAIN from
 * ordinary measurements. Each test calls static methods only, so the tests share no state beyond
 * these two immutable fixtures.
 */
package net.garvedor.contest.jump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JumpRulesTest {
    static final JumpRules.Fish PERFECT = JumpRules.perfectFixture(1.5D);
    /**
     * Uses the eight-argument constructor with values that pass its checks, so it can act as the
     * baseline that fishRefusesBadMeasurements varies one value at a time.
     */
    static final JumpRules.Fish PLAIN = new JumpRules.Fish(30, 20, 15, 25, 30, 20, 1.0D, 10.0D);

    @Test
    void meterRepeatsEachPeriodAndSnapsToFullNearTheTop() {
        assertEquals(0.0D, JumpRules.meter(0));
        // At 600 the meter reads half power, and one METER_PERIOD_MS later it reads the same, so
        // the meter repeats rather than stopping at full.
        assertEquals(0.5D, JumpRules.meter(600), 1.0E-9D);
        assertEquals(JumpRules.meter(600), JumpRules.meter(600 + JumpRules.METER_PERIOD_MS), 1.0E-9D);
        // At 1170 the meter already reads exactly 1.0 while 1160 stays under 0.975, so readings
        // near the top are rounded up to full only past a point between the two.
        assertEquals(1.0D, JumpRules.meter(1170));
        assertTrue(JumpRules.meter(1160) < 0.975D);
        // Negative and NaN times give an empty meter instead of throwing.
        assertEquals(0.0D, JumpRules.meter(-1));
        assertEquals(0.0D, JumpRules.meter(Double.NaN));
    }

    @Test
    void heightGrowsWithPowerAndBuildUpToTheCap() {
        assertTrue(JumpRules.height(PLAIN, 0.5D) < JumpRules.height(PLAIN, 1.0D));
        assertTrue(JumpRules.height(PLAIN, 1.0D) < JumpRules.height(PERFECT, 1.0D));
        // Uses the ten-argument form with huge measurements and Build.NONE; its height must equal
        // MAX_HEIGHT exactly, which shows the cap.
        JumpRules.Fish giant = new JumpRules.Fish(999, 999, 999, 999, 999, 999, 3.0D, 1.0D, 3.0D, JumpRules.Build.NONE);
        assertEquals(JumpRules.MAX_HEIGHT, JumpRules.height(giant, 1.0D));
        // A power above 1.0 is rejected, even by 0.01.
        assertThrows(IllegalArgumentException.class, () -> JumpRules.height(PLAIN, 1.01D));
    }

    @Test
    void flightDurationStaysWithinItsBounds() {
        // An input of 20 gives FLIGHT_MS, 1.0E7 gives the 12000 ceiling, and 2000 lands strictly
        // between them.
        assertEquals(JumpRules.FLIGHT_MS, JumpRules.flightDuration(20.0D));
        assertEquals(12000, JumpRules.flightDuration(1.0E7D));
        int middle = JumpRules.flightDuration(2000.0D);
        assertTrue(middle > JumpRules.FLIGHT_MS && middle < 12000);
    }

    @Test
    void flightProgressHoldsAtTheApex() {
        // With 4000 and 3000, time 1000 gives 0.25 and 2000 gives 0.5, which stays 0.5 at 5000;
        // 6000 gives 0.75, and 60000 gives 1.0.
        assertEquals(0.25D, JumpRules.flightProgress(1000, 4000, 3000));
        assertEquals(0.5D, JumpRules.flightProgress(2000, 4000, 3000));
        assertEquals(0.5D, JumpRules.flightProgress(5000, 4000, 3000));
        assertEquals(0.75D, JumpRules.flightProgress(6000, 4000, 3000));
        assertEquals(1.0D, JumpRules.flightProgress(60000, 4000, 3000));
    }

    @Test
    void compareCountsHundredthsAndDayIsTheFirstHalfOfEachDay() {
        // A gap of 0.004 counts as a tie and a gap of 0.006 does not, so the tie threshold lies
        // between them.
        assertEquals(0, JumpRules.compare(1.004D, 1.0D));
        assertTrue(JumpRules.compare(1.006D, 1.0D) > 0);
        // 11_999 and 24_000 count as day while 12_000 and -1 do not, so day is the first half of
        // each 24000-long cycle and -1 is not day.
        assertTrue(JumpRules.isDay(11_999) && JumpRules.isDay(24_000));
        assertTrue(!JumpRules.isDay(12_000) && !JumpRules.isDay(-1));
    }

    @Test
    void fishRefusesBadMeasurements() {
        // A zero first value, a NaN seventh, a zero eighth and a null Build each make the
        // constructor throw.
        assertThrows(IllegalArgumentException.class, () -> new JumpRules.Fish(0, 20, 15, 25, 30, 20, 1.0D, 10.0D));
        assertThrows(IllegalArgumentException.class, () -> new JumpRules.Fish(30, 20, 15, 25, 30, 20, Double.NaN, 10.0D));
        assertThrows(IllegalArgumentException.class, () -> new JumpRules.Fish(30, 20, 15, 25, 30, 20, 1.0D, 0.0D));
        assertThrows(IllegalArgumentException.class, () -> new JumpRules.Fish(30, 20, 15, 25, 30, 20, 1.0D, 10.0D, 1.5D, null));
    }
}

package net.garvedor.contest.jump;

/** Shared animation rules for the jump camera. */
public final class JumpVisuals {
    private JumpVisuals() {}

    /** Picks the animation clip for the current point of the flight. */
    public static String clip(double progress, int movingMs) {
        double tiltFraction = 600.0 / movingMs;
        if (progress == .5)
            return "apex";
        if (progress < .5)
            return progress >= .5 - tiltFraction ? "tilt_in" : "ascent";
        return progress < .5 + tiltFraction ? "tilt_out" : "descent";
    }

    /**
     * Offsets the model origin below the given center in proportion to the
     * render scale (10.25 of 16 model units).
     */
    public static double originY(double centerY, double scale) {
        return centerY + scale * 10.25 / 16.0;
    }
}

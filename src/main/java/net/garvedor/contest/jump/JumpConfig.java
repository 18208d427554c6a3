/*
 * Builds a NeoForge config spec with two bounded double settings, a size ceiling for jump scoring
 * and a ground view height, and exposes the finished spec and both value handles as static fields
 * set once in the static initializer.
 */
package net.garvedor.contest.jump;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class JumpConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue SIZE_CEILING;
    public static final ModConfigSpec.DoubleValue VIEW_HEIGHT;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // The default comes from JumpRules, so the rules and the config start from one shared
        // value; stored values outside 0.5 to 3.0 fail the range check.
        SIZE_CEILING = builder
                .comment("Largest size ratio counted for jump scoring and the perfect build. "
                        + "1.5 = 1.35 m Magikarp.", "Larger externally scaled fish get the same size benefit. "
                        + "Set to 1.0 if your server only has standard-size Magikarp.")
                .defineInRange("competitiveSizeCeiling", JumpRules.DEFAULT_SIZE_CEILING, 0.5D, 3.0D);
        VIEW_HEIGHT = builder.comment(
                        "Height above the arena where the ascent inset takes over. Keep below normal entity tracking distance.")
                .defineInRange("groundViewHeight", 64.0D, 24.0D, 96.0D);
        // build() has to come after both define calls, because only entries defined on the builder
        // before it become part of the spec.
        SPEC = builder.build();
    }

    private JumpConfig() {
    }
}

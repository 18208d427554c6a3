// Stand-in for Minecraft's ParticleTypes: particles are named, not rendered.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final String SPLASH = "minecraft:splash";

    private ParticleTypes() {
    }
}

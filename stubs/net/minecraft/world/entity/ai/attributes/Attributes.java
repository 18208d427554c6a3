// Stand-in for Minecraft's Attributes: the scale attribute.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final String SCALE = "minecraft:generic.scale";

    private Attributes() {
    }
}

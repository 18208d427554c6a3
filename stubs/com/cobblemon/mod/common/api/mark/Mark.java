// Stand-in for Cobblemon's Mark: a mark loaded from a datapack marks file.
package com.cobblemon.mod.common.api.mark;

import net.minecraft.resources.ResourceLocation;

public record Mark(ResourceLocation identifier, String name, String title) {
}

// Stand-in for Cobblemon's model repository: no models are loaded here, so a species' poser is known by its id.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;

import net.minecraft.resources.ResourceLocation;

public final class VaryingModelRepository {
    public static final VaryingModelRepository INSTANCE = new VaryingModelRepository();

    private VaryingModelRepository() {
    }

    public Object getPoser(ResourceLocation species, FloatingState state) {
        return species;
    }
}

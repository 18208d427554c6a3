// Stand-in for Cobblemon's RenderablePokemon: what a GUI model is drawn from.
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

import net.minecraft.world.item.ItemStack;

public class RenderablePokemon {
    private final Species species;
    private final Set<String> aspects;

    /**
     * heldItem is dropped here; Cobblemon's class keeps it.
     */
    public RenderablePokemon(Species species, Set<String> aspects, ItemStack heldItem) {
        this.species = species;
        this.aspects = aspects;
    }

    public Species getSpecies() { return species; }
    public Set<String> getAspects() { return aspects; }
}

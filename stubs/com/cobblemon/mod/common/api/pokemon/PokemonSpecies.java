// Stand-in for Cobblemon's species registry: Magikarp only.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.Map;
import java.util.TreeMap;

public final class PokemonSpecies {
    private static final Species MAGIKARP = new Species("Magikarp", new int[]{20, 10, 55, 15, 20, 80}, 9.0F, 100.0F,
            new TreeMap<>(Map.of(1, "splash", 15, "tackle", 30, "flail")));

    private PokemonSpecies() {
    }

    public static Species getByName(String name) {
        // Only Magikarp resolves here, while Cobblemon's registry holds every species.
        return name.equalsIgnoreCase("magikarp") ? MAGIKARP : null;
    }
}

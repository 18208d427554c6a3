// Stand-in for Cobblemon's PokemonProperties: a species with level= and nature= (level 1 and Hardy when absent).
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class PokemonProperties {
    public static final Companion Companion = new Companion();
    private String species = "";
    private int level = 1;
    /**
     * When nature= is absent this gives Hardy, where Cobblemon picks a random nature.
     */
    private String nature = "hardy";

    public Pokemon create() {
        return new Pokemon(PokemonSpecies.getByName(species), level, Nature.byName(nature));
    }

    public static final class Companion {
        public PokemonProperties parse(String text) {
            PokemonProperties properties = new PokemonProperties();
            for (String part : text.trim().split("\\s+")) {
                if (part.startsWith("level=")) properties.level = Integer.parseInt(part.substring(6));
                else if (part.startsWith("nature=")) properties.nature = part.substring(7);
                else properties.species = part;
            }
            return properties;
        }
    }
}

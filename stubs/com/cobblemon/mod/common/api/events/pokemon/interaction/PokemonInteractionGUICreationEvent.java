// Stand-in for Cobblemon's Pokemon wheel creation event: the aimed entity's UUID and the wheel's options.
package com.cobblemon.mod.common.api.events.pokemon.interaction;

import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation;
import com.google.common.collect.Multimap;

import java.util.UUID;

public class PokemonInteractionGUICreationEvent {
    private final UUID pokemonID;
    private final Multimap<Orientation, InteractWheelOption> options;

    public PokemonInteractionGUICreationEvent(UUID pokemonID, Multimap<Orientation, InteractWheelOption> options) {
        this.pokemonID = pokemonID;
        this.options = options;
    }

    public UUID getPokemonID() { return pokemonID; }
    public Multimap<Orientation, InteractWheelOption> getOptions() { return options; }

    /** Puts the option in the first empty place of the wheel; a full wheel takes no more. */
    public void addFillingOption(InteractWheelOption option) {
        for (Orientation orientation : Orientation.values()) {
            if (!options.containsKey(orientation)) {
                options.put(orientation, option);
                return;
            }
        }
    }
}

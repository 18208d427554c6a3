// Stand-in for Cobblemon's wheel factory: the player and Pokemon wheels, their instances made and their RETURN mixins run by the Mixin stand-in.
package com.cobblemon.mod.common.client.gui.interact.wheel;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent;
import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import standin.Mixins;

public final class InteractWheelGuiFactoryKt {
    private InteractWheelGuiFactoryKt() {
    }

    public static InteractWheelGUI createPlayerInteractGui(PlayerInteractOptionsPacket packet) {
        InteractWheelGUI gui = Mixins.create(InteractWheelGUI.class, options(), Component.literal("Interact"));
        return Mixins.returned(InteractWheelGuiFactoryKt.class, "createPlayerInteractGui", gui, packet);
    }

    public static InteractWheelGUI createPokemonInteractGui(UUID pokemonID) {
        PokemonInteractionGUICreationEvent event = new PokemonInteractionGUICreationEvent(pokemonID, options());
        CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.post(event);
        return Mixins.create(InteractWheelGUI.class, event.getOptions(), Component.literal("Interact"));
    }

    /**
     * The wheels start empty here; Cobblemon first adds its own options, such as held item for a
     * Pokemon and battle or trade for a player.
     */
    private static Multimap<Orientation, InteractWheelOption> options() {
        return MultimapBuilder.enumKeys(Orientation.class).arrayListValues().build();
    }
}

// Stand-in for Cobblemon's events: the Pokemon interaction wheel creation event; the host makes a new observable at each start.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class CobblemonEvents {
    public static EventObservable<PokemonInteractionGUICreationEvent> POKEMON_INTERACTION_GUI_CREATION = new EventObservable<>();

    private CobblemonEvents() {
    }

    public static final class EventObservable<T> {
        private final List<Consumer<T>> handlers = new ArrayList<>();

        /**
         * No priority argument; Cobblemon orders handlers by priority.
         */
        public void subscribe(Consumer<T> handler) {
            handlers.add(handler);
        }

        public void post(T event) {
            for (Consumer<T> handler : handlers) handler.accept(event);
        }
    }
}

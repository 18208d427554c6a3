// Stand-in for Cobblemon's main object: its items and its storage, one party per player.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();
    private final Storage storage = new Storage();

    private Cobblemon() {
    }

    /** Registers the Float Stone and starts with no parties. */
    public void initialize() {
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("cobblemon", "float_stone"), new Item(new Item.Properties()));
        storage.parties.clear();
    }

    public Storage getStorage() {
        return storage;
    }

    public static final class Storage {
        /**
         * Parties live only in memory here; Cobblemon saves them with the world.
         */
        private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();

        public PlayerPartyStore getParty(ServerPlayer player) {
            return parties.computeIfAbsent(player.getUUID(), PlayerPartyStore::new);
        }
    }
}

// Stand-in for Cobblemon's party storage: six slots owned by one player.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

public class PlayerPartyStore {
    private final UUID playerUUID;
    private final Pokemon[] slots = new Pokemon[6];

    public PlayerPartyStore(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }

    public Pokemon get(int slot) {
        return slots[slot];
    }

    public boolean add(Pokemon pokemon) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] == null) {
                slots[slot] = pokemon;
                pokemon.setOwnerUUID(playerUUID);
                return true;
            }
        }
        // Cobblemon sends overflow to the PC instead.
        return false;
    }
}

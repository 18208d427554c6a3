// Stand-in for Cobblemon's PokemonEntity: a sent-out Pokemon in the level (its hitbox its height, scaled), with busy locks, AI flag, rotations and attributes.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class PokemonEntity extends Entity {
    private final Pokemon pokemon;
    private final List<Object> busyLocks = new ArrayList<>();
    private final Map<String, Double> attributes = new HashMap<>(Map.of(Attributes.SCALE, 1.0D));
    private final Navigation navigation = new Navigation();
    private boolean noAi;
    private float yBodyRot;
    private float yHeadRot;

    public PokemonEntity(Level level, Pokemon pokemon) {
        super(level);
        this.pokemon = pokemon;
        // Both hitbox sides come from the species height over ten, times the scale; for example,
        // height 20 at scale 1.5 gives 3.0 by 3.0. Cobblemon takes width and height from the
        // species' hitbox.
        this.width = pokemon.getSpecies().getHeight() / 10.0F * pokemon.getScaleModifier();
        this.height = width;
    }

    public Pokemon getPokemon() { return pokemon; }
    public UUID getOwnerUUID() { return pokemon.getOwnerUUID(); }
    public List<Object> getBusyLocks() { return busyLocks; }
    public boolean isBusy() { return !busyLocks.isEmpty(); }
    public boolean isBattling() { return getOwnerUUID() != null && BattleRegistry.BATTLES.containsKey(getOwnerUUID()); }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    public double getAttributeValue(String attribute) { return attributes.get(attribute); }
    public Navigation getNavigation() { return navigation; }

    /** No pathfinding here: there is never a path to stop. */
    public static final class Navigation {
        public void stop() {
        }
    }
}

// Stand-in for Cobblemon's Species (and its single form): base stats, height and weight in tenths, and level-up moves.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;

import java.util.Locale;
import java.util.SortedMap;

import net.minecraft.resources.ResourceLocation;

public class Species {
    private final String name;
    private final int[] baseStats;
    private final float height;
    private final float weight;
    private final SortedMap<Integer, String> levelUpMoves;

    /** Base stats in the order of {@link Stats}. */
    public Species(String name, int[] baseStats, float height, float weight, SortedMap<Integer, String> levelUpMoves) {
        this.name = name;
        this.baseStats = baseStats;
        this.height = height;
        this.weight = weight;
        this.levelUpMoves = levelUpMoves;
    }

    public String getName() { return name; }
    public ResourceLocation getResourceIdentifier() { return ResourceLocation.fromNamespaceAndPath("cobblemon", name.toLowerCase(Locale.ROOT)); }
    public int getBaseStat(Stats stat) { return baseStats[stat.ordinal()]; }
    public float getHeight() { return height; }
    public float getWeight() { return weight; }
    public SortedMap<Integer, String> getLevelUpMoves() { return levelUpMoves; }
}

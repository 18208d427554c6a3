// Stand-in for Cobblemon's Nature: the stat it raises by 10% and the one it lowers (none for the five neutral natures).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;

import java.util.List;

public class Nature {
    private static final List<String> NAMES = List.of("hardy", "lonely", "brave", "adamant", "naughty", "bold", "docile",
            "relaxed", "impish", "lax", "timid", "hasty", "serious", "jolly", "naive", "modest", "mild", "quiet",
            "bashful", "rash", "calm", "gentle", "sassy", "careful", "quirky");
    private static final Stats[] ORDER = {Stats.ATTACK, Stats.DEFENCE, Stats.SPEED, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE};
    private final Stats increasedStat;
    private final Stats decreasedStat;

    private Nature(Stats increasedStat, Stats decreasedStat) {
        this.increasedStat = increasedStat;
        this.decreasedStat = decreasedStat;
    }

    public static Nature byName(String name) {
        int index = NAMES.indexOf(name);
        if (index < 0) return null;
        // Each call makes a new object, so two lookups of one name are not ==, unlike Cobblemon's
        // shared Nature constants.
        return index / 5 == index % 5 ? new Nature(null, null) : new Nature(ORDER[index / 5], ORDER[index % 5]);
    }

    public Stats getIncreasedStat() { return increasedStat; }
    public Stats getDecreasedStat() { return decreasedStat; }

    public double multiplier(Stats stat) {
        return stat == increasedStat ? 1.1D : stat == decreasedStat ? 0.9D : 1.0D;
    }
}

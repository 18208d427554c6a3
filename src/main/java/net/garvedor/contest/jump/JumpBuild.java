/*
 * Reads a Cobblemon fish's level, EVs, IVs, nature and held item into a JumpRules.Build. It also
 * turns a finished fish into a list of what it still lacks, and creates preset test fish.
 * checklist checks the same targets that testFish sets for a full preset: level 100, 252 HP and
 * Attack EVs, at least 4 Special Attack EVs, 31 in every IV, an Attack-up/Special-Defence-down
 * nature, a Float Stone, and the size ceiling.
 */
package net.garvedor.contest.jump;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class JumpBuild {
    private JumpBuild() {
    }

    /**
     * Reduces the fish to flags: allIvs starts true and is ANDed once per stat, so a single stat
     * below 31 makes it false.
     */
    public static JumpRules.Build build(Pokemon fish) {
        boolean allIvs = true;
        for (Stats stat : List.of(Stats.HP, Stats.ATTACK, Stats.SPECIAL_ATTACK, Stats.SPEED, Stats.DEFENCE,
                Stats.SPECIAL_DEFENCE)) {
            allIvs &= fish.getIvs().getEffectiveBattleIV(stat) == 31;
        }
        // A mint overrides the natural nature, so a minted Naughty counts even on a Hardy fish.
        Nature nature = fish.getMintedNature() != null ? fish.getMintedNature() : fish.getNature();
        boolean bestNature = nature.getIncreasedStat() == Stats.ATTACK &&
                nature.getDecreasedStat() == Stats.SPECIAL_DEFENCE;
        // Compares the held item's registry id, so an empty hand or any other item gives false.
        boolean stone = BuiltInRegistries.ITEM.getKey(fish.heldItem().getItem())
                .equals(ResourceLocation.fromNamespaceAndPath("cobblemon", "float_stone"));
        return new JumpRules.Build(fish.getLevel(), fish.getEvs().getOrDefault(Stats.HP),
                fish.getEvs().getOrDefault(Stats.ATTACK), fish.getEvs().getOrDefault(Stats.SPECIAL_ATTACK),
                allIvs, bestNature, stone);
    }

    /**
     * Adds each unmet target to the list in a fixed order; an empty list returns the perfect-build
     * message instead.
     */
    public static String checklist(JumpRules.Fish fish) {
        JumpRules.Build b = fish.build();
        ArrayList<String> missing = new ArrayList<>();
        if (b.level() != 100) {
            missing.add("level 100");
        }
        if (b.hpEvs() != 252) {
            missing.add("252 HP EVs");
        }
        if (b.attackEvs() != 252) {
            missing.add("252 Attack EVs");
        }
        // Special Attack only needs a minimum, unlike the exact 252s above, so values above 4 also
        // pass.
        if (b.specialAttackEvs() < 4) {
            missing.add("4 Sp. Attack EVs");
        }
        if (!b.maxIvs()) {
            missing.add("31 effective IVs in all six stats");
        }
        if (!b.bestNature()) {
            missing.add("Naughty nature or mint");
        }
        if (!b.floatStone()) {
            missing.add("held Float Stone");
        }
        // The 0.000001 tolerance lets a ratio that equals the ceiling up to rounding pass: with
        // ceiling 1.50, a ratio of 1.4999995 passes, while 1.49 adds "1.50x size".
        if (fish.sizeRatio() + 0.000001 < fish.sizeCeiling()) {
            missing.add(String.format(Locale.ROOT, "%.2fx size", fish.sizeCeiling()));
        }
        return missing.isEmpty() ? "Perfect build ready — hit the gold 100% window!" :
                "Needs: " + String.join(", ", missing);
    }

    /**
     * "low" gives only a level 5 Hardy fish; "high" gives the full build at level 75 and normal
     * size; "perfect" and any other string give level 100, and only "perfect" is scaled to the
     * size ceiling.
     */
    public static Pokemon testFish(String preset) {
        String properties = switch (preset) {
            case "low" -> "magikarp level=5 nature=hardy";
            case "high" -> "magikarp level=75 nature=naughty";
            default -> "magikarp level=100 nature=naughty";
        };
        Pokemon fish = PokemonProperties.Companion.parse(properties).create();

        if (!preset.equals("low")) {
            for (Stats stat : List.of(Stats.HP, Stats.ATTACK, Stats.SPECIAL_ATTACK, Stats.SPEED,
                    Stats.DEFENCE, Stats.SPECIAL_DEFENCE)) {
                fish.getIvs().set(stat, 31);
            }
            fish.getEvs().set(Stats.HP, 252);
            fish.getEvs().set(Stats.ATTACK, 252);
            fish.getEvs().set(Stats.SPECIAL_ATTACK, 4);
            fish.swapHeldItem(new ItemStack(BuiltInRegistries.ITEM.get(
                    ResourceLocation.fromNamespaceAndPath("cobblemon", "float_stone"))), false, false);
            fish.setScaleModifier((float) (preset.equals("perfect") ?
                    JumpConfig.SIZE_CEILING.get() : 1.0D));
        }

        MoveTemplate bounce = Moves.getByName("bounce");
        // Every preset gets Bounce in slot 0, and heal runs after all the stat changes.
        fish.getMoveSet().setMove(0, bounce.create());
        fish.heal();
        return fish;
    }
}

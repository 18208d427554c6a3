// Stand-in for Cobblemon's Pokemon: species, level, nature, IVs, EVs, held item, scale, moves, marks, aspects, owner and its sent-out entity; stats from the standard formula.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private final Species species;
    private final int level;
    private final Nature nature;
    private final PokemonStats ivs = new PokemonStats();
    private final PokemonStats evs = new PokemonStats();
    private final MoveSet moveSet = new MoveSet();
    private final Set<Mark> marks = new HashSet<>();
    private final Set<String> aspects = new HashSet<>();
    private Nature mintedNature;
    private Mark activeMark;
    private ItemStack heldItem = ItemStack.EMPTY;
    private float scaleModifier = 1.0F;
    private int currentHealth;
    private UUID ownerUUID;
    private PokemonEntity entity;

    /** Knows the last four moves it learned by level up, at full health. */
    public Pokemon(Species species, int level, Nature nature) {
        this.species = species;
        this.level = level;
        this.nature = nature;
        List<String> learned = new ArrayList<>(species.getLevelUpMoves().headMap(level + 1).values());
        List<String> known = learned.subList(Math.max(0, learned.size() - 4), learned.size());
        for (int slot = 0; slot < known.size(); slot++) moveSet.setMove(slot, Moves.getByName(known.get(slot)).create());
        heal();
    }

    public UUID getUuid() { return uuid; }
    public Species getSpecies() { return species; }
    /**
     * This gives the species itself; Cobblemon returns the form's own data.
     */
    public Species getForm() { return species; }
    public int getLevel() { return level; }
    public Nature getNature() { return nature; }
    public Nature getMintedNature() { return mintedNature; }
    public void setMintedNature(Nature mintedNature) { this.mintedNature = mintedNature; }
    public PokemonStats getIvs() { return ivs; }
    public PokemonStats getEvs() { return evs; }
    public MoveSet getMoveSet() { return moveSet; }
    public Set<String> getAspects() { return aspects; }
    public Set<Mark> getMarks() { return marks; }
    public Mark getActiveMark() { return activeMark; }
    public void setActiveMark(Mark mark) { activeMark = mark; }
    public ItemStack heldItem() { return heldItem; }
    public float getScaleModifier() { return scaleModifier; }
    public void setScaleModifier(float scaleModifier) { this.scaleModifier = scaleModifier; }
    public UUID getOwnerUUID() { return ownerUUID; }
    public void setOwnerUUID(UUID ownerUUID) { this.ownerUUID = ownerUUID; }
    /** No pastures here. */
    public UUID getTetheringId() { return null; }
    public boolean isFainted() { return currentHealth <= 0; }
    /**
     * Only health is restored here; Cobblemon's heal also clears status and restores move PP.
     */
    public void heal() { currentHealth = getMaxHealth(); }
    public Component getDisplayName(boolean includeNickname) { return Component.literal(species.getName()); }

    public void exchangeMark(Mark mark, boolean add) {
        if (add) marks.add(mark);
        else marks.remove(mark);
    }

    public ItemStack swapHeldItem(ItemStack stack, boolean decrement, boolean playSound) {
        ItemStack previous = heldItem;
        // The whole stack is copied, the given stack is left as it is and no sound plays;
        // Cobblemon gives a single item and, when decrement is true, takes it from the stack.
        heldItem = stack.copy();
        return previous;
    }

    public int getMaxHealth() { return stat(Stats.HP); }
    public int getAttack() { return stat(Stats.ATTACK); }
    public int getDefence() { return stat(Stats.DEFENCE); }
    public int getSpecialAttack() { return stat(Stats.SPECIAL_ATTACK); }
    public int getSpecialDefence() { return stat(Stats.SPECIAL_DEFENCE); }
    public int getSpeed() { return stat(Stats.SPEED); }

    private int stat(Stats stat) {
        int value = (2 * species.getBaseStat(stat) + ivs.getOrDefault(stat) + evs.getOrDefault(stat) / 4) * level / 100;
        if (stat == Stats.HP) return value + level + 10;
        return (int) ((value + 5) * (mintedNature != null ? mintedNature : nature).multiplier(stat));
    }

    public PokemonEntity getEntity() {
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public PokemonEntity sendOut(ServerLevel level, Vec3 position, Object illusion, Function1<PokemonEntity, Unit> mutation) {
        PokemonEntity sent = new PokemonEntity(level, this);
        sent.setPos(position);
        mutation.invoke(sent);
        entity = sent;
        level.addFreshEntity(sent);
        return sent;
    }

    public void recall() {
        if (entity != null) entity.discard();
        entity = null;
    }
}

/*
 * Registers the Solar and Lunar fragment items and pays out a perfect jump. award gives the fish
 * the matching dragon mark, makes it active, and hands the trainer a fragment. register must
 * receive the mod event bus before SOLAR or LUNAR are read, because the deferred items resolve
 * only after registration.
 */
package net.garvedor.contest.jump;

import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.mark.Marks;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class JumpRewards {
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(JumpNetwork.MOD_ID);
    /**
     * Both items use FragmentItem, and the flag only selects the Solar or Lunar tooltip wording.
     */
    public static final DeferredItem<Item> SOLAR = ITEMS.register("solar_fragment",
            () -> new FragmentItem(true));
    public static final DeferredItem<Item> LUNAR = ITEMS.register("lunar_fragment",
            () -> new FragmentItem(false));

    private JumpRewards() {
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(JumpNetwork.MOD_ID, path);
    }

    /**
     * An epic-rarity fragment that stacks to 16; its tooltip is its only custom behaviour.
     */
    private static final class FragmentItem extends Item {
        private final boolean sun;

        FragmentItem(boolean sun) {
            super(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC));
            this.sun = sun;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                    TooltipFlag flag) {
            tooltip.add(Component.literal("Awarded for a perfect " + (sun ? "Solar" : "Lunar")
                    + " Dragon jump."));
            tooltip.add(Component.literal("Magikarp / Gyarados · equip through Cosmetics."));
            tooltip.add(Component.literal("Removable accessory set. No battle stat changes."));
        }
    }

    /**
     * sun selects both the mark id under the mod namespace and the fragment item; the returned
     * text is for the caller to show.
     */
    public static String award(ServerPlayer owner, Pokemon fish, boolean sun) {
        String key = sun ? "solar_dragon" : "lunar_dragon";
        Mark mark = Marks.getByIdentifier(id(key));
        // Fails before any mark or item is given when the mark id is not loaded.
        if (mark == null) {
            throw new IllegalStateException("Missing celestial mark data: " + key);
        }

        // Adds the mark only when it is absent, so a repeat award keeps one copy but still makes
        // the mark active.
        if (!fish.getMarks().contains(mark)) {
            fish.exchangeMark(mark, true);
        }
        fish.setActiveMark(mark);

        ItemStack fragment = new ItemStack(sun ? SOLAR.get() : LUNAR.get());
        // When the inventory has no room, the fragment is dropped at the player instead of being
        // lost.
        if (!owner.addItem(fragment)) {
            owner.drop(fragment, false);
        }

        return (sun ? "Solar Dragon · Solar Fragment" : "Lunar Dragon · Lunar Fragment")
                + " awarded to " + fish.getDisplayName(false).getString() + " and its trainer.";
    }
}

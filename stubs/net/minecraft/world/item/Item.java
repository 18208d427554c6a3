// Stand-in for Minecraft's Item: stack size, rarity, description id and tooltip lines.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public int getMaxStackSize() {
        return properties.stacksTo;
    }

    public String getDescriptionId() {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(this);
        // Slashes in the path are kept here, while Minecraft replaces them with dots.
        return "item." + key.namespace() + "." + key.path();
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    public static class Properties {
        private int stacksTo = 64;
        /**
         * Stored, but nothing here reads it.
         */
        private Rarity rarity = Rarity.COMMON;

        public Properties stacksTo(int stacksTo) {
            this.stacksTo = stacksTo;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }
}

// Stand-in for Minecraft's built-in registries: the item registry, which answers air for unknown ids.
package net.minecraft.core.registries;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();

    private BuiltInRegistries() {
    }

    public static final class ItemRegistry {
        private static final ResourceLocation AIR = ResourceLocation.fromNamespaceAndPath("minecraft", "air");
        private final BiMap<ResourceLocation, Item> items = HashBiMap.create();

        private ItemRegistry() {
            items.put(AIR, new Item(new Item.Properties()));
        }

        public void register(ResourceLocation id, Item item) {
            // Replaces any old mapping for the id or item, while Minecraft's registry rejects
            // duplicates and freezes after startup.
            items.forcePut(id, item);
        }

        public Item get(ResourceLocation id) {
            return items.getOrDefault(id, items.get(AIR));
        }

        public ResourceLocation getKey(Item item) {
            return items.inverse().getOrDefault(item, AIR);
        }
    }
}

// Stand-in for NeoForge's DeferredItem: looks its item up in the item registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class DeferredItem<T extends Item> {
    private final ResourceLocation id;

    DeferredItem(ResourceLocation id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        return (T) BuiltInRegistries.ITEM.get(id);
    }
}

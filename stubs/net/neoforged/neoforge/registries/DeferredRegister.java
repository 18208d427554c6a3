// Stand-in for NeoForge's DeferredRegister for items: entries go into the item registry when registered on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public final class DeferredRegister {
    private DeferredRegister() {
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static final class Items {
        private final String namespace;
        private final Map<ResourceLocation, Supplier<? extends Item>> entries = new LinkedHashMap<>();

        private Items(String namespace) {
            this.namespace = namespace;
        }

        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> factory) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
            entries.put(id, factory);
            return new DeferredItem<>(id);
        }

        /**
         * The bus argument is ignored, and each factory runs and registers its item at once.
         * NeoForge instead listens on that bus and registers when the registry event fires.
         */
        public void register(IEventBus bus) {
            entries.forEach((id, factory) -> BuiltInRegistries.ITEM.register(id, factory.get()));
        }
    }
}

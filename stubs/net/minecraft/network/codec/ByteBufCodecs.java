// Stand-in for Minecraft's ByteBufCodecs: the compound tag codec.
package net.minecraft.network.codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<RegistryFriendlyByteBuf, CompoundTag> COMPOUND_TAG = new StreamCodec<>() {
        @Override
        public CompoundTag decode(RegistryFriendlyByteBuf buf) {
            return buf.readNbt();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, CompoundTag value) {
            buf.writeNbt(value);
        }
    };

    private ByteBufCodecs() {
    }
}

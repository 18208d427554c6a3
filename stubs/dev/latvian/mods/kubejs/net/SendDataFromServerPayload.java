// Stand-in for KubeJS's server-to-client script data payload.
package dev.latvian.mods.kubejs.net;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SendDataFromServerPayload(String channel, CompoundTag data) implements CustomPacketPayload {
    public static final Type<SendDataFromServerPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kubejs", "send_data_from_server"));

    @Override
    public Type<SendDataFromServerPayload> type() {
        return TYPE;
    }
}

// Stand-in for KubeJS's client-to-server script data payload.
package dev.latvian.mods.kubejs.net;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SendDataFromClientPayload(String channel, CompoundTag data) implements CustomPacketPayload {
    public static final Type<SendDataFromClientPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kubejs", "send_data_from_client"));

    @Override
    public Type<SendDataFromClientPayload> type() {
        return TYPE;
    }
}

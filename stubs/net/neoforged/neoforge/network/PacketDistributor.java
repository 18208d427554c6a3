// Stand-in for NeoForge's PacketDistributor: the client's payloads go to the server as its player; a player's payloads are kept on its connection and go to its client, if it has one here.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadRegistrar.deliver(true, Minecraft.getInstance().player, payload);
        for (CustomPacketPayload more : payloads) PayloadRegistrar.deliver(true, Minecraft.getInstance().player, more);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.received.put(payload.type(), payload);
        if (player == Minecraft.getInstance().player) PayloadRegistrar.deliver(false, player, payload);
        for (CustomPacketPayload more : payloads) sendToPlayer(player, more);
    }
}

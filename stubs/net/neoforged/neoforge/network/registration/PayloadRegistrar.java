// Stand-in for NeoForge's PayloadRegistrar: keeps each payload type's handler; payloads are handed to it in memory, as on an integrated server, so codecs are not run.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> TO_SERVER = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> TO_CLIENT = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type, handler);
        return this;
    }

    @SuppressWarnings("unchecked")
    public static void deliver(boolean toServer, Player player, CustomPacketPayload payload) {
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) (toServer ? TO_SERVER : TO_CLIENT).get(payload.type());
        // The handler runs at once on the calling thread here, unlike NeoForge, which by default
        // queues it onto the main thread.
        if (handler != null) handler.handle(payload, () -> player);
    }
}

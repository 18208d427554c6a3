// Stand-in for KubeJS: registers its data payloads and hands each to the server- or client-script handler of its channel.
package dev.latvian.mods.kubejs;

import dev.latvian.mods.kubejs.net.SendDataFromClientPayload;
import dev.latvian.mods.kubejs.net.SendDataFromServerPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class KubeJS {
    public static final Map<String, BiConsumer<ServerPlayer, CompoundTag>> SERVER_SCRIPTS = new HashMap<>();
    public static final Map<String, Consumer<CompoundTag>> CLIENT_SCRIPTS = new HashMap<>();

    /** Payloads stay in memory here, so no codec is given. */
    public KubeJS(IEventBus bus) {
        bus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("kubejs")
                .playToServer(SendDataFromClientPayload.TYPE, null, (payload, context) -> {
                    BiConsumer<ServerPlayer, CompoundTag> script = SERVER_SCRIPTS.get(payload.channel());
                    if (script != null) script.accept((ServerPlayer) context.player(), payload.data());
                })
                .playToClient(SendDataFromServerPayload.TYPE, null, (payload, context) -> {
                    Consumer<CompoundTag> script = CLIENT_SCRIPTS.get(payload.channel());
                    if (script != null) script.accept(payload.data());
                }));
    }
}

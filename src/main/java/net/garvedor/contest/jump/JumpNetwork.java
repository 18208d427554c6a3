/*
 * Registers one client-to-server request payload and two server-to-client payloads that carry NBT
 * compounds, and routes each one to its handler. A request reaches JumpGameServer.handle only when
 * the sending context holds a ServerPlayer. Incoming state and ascent compounds go to two
 * replaceable static consumers, which do nothing until client code assigns them. send and ascent
 * wrap a compound in the matching payload and deliver it to one player.
 */
package net.garvedor.contest.jump;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class JumpNetwork {
    public enum Action { CHALLENGE, ACCEPT, DECLINE, CANCEL, LOCK, SYNC }

    public static final String MOD_ID = "garvedor_contest_ui";
    /**
     * Client-side hooks: assigning them decides where State and Ascent data goes, and with the
     * no-op defaults any data that arrives before assignment is dropped.
     */
    public static Consumer<CompoundTag> clientReceiver = data -> {};
    public static Consumer<CompoundTag> ascentReceiver = data -> {};

    private JumpNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // All three payloads are registered under this one version string, so both sides must
        // register the same string.
        PayloadRegistrar registrar = event.registrar("jump-5");
        registrar.playToServer(Request.TYPE, Request.CODEC, (Request packet, IPayloadContext context) -> {
            // Requests whose context player is not a ServerPlayer are silently ignored.
            if (context.player() instanceof ServerPlayer player) {
                JumpGameServer.handle(player, packet);
            }
        });
        registrar.playToClient(State.TYPE, State.CODEC, (packet, context) -> clientReceiver.accept(packet.data()));
        registrar.playToClient(Ascent.TYPE, Ascent.CODEC, (packet, context) -> ascentReceiver.accept(packet.data()));
    }

    public static void send(ServerPlayer player, CompoundTag data) {
        PacketDistributor.sendToPlayer(player, new State(data));
    }

    public static void ascent(ServerPlayer player, CompoundTag data) {
        PacketDistributor.sendToPlayer(player, new Ascent(data));
    }

    /**
     * The codec writes action, id and elapsedMs in this order, and decode must read them back in
     * exactly the same order.
     */
    public record Request(Action action, UUID id, long elapsedMs) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(MOD_ID, "jump_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = new StreamCodec<>() {
            @Override
            public Request decode(RegistryFriendlyByteBuf buf) {
                // The action travels as its ordinal in one unsigned byte, so values 0 to 5 map to
                // the six actions; any higher value fails decoding rather than indexing past the
                // enum array.
                int action = buf.readUnsignedByte();
                if (action >= Action.values().length) {
                    throw new IllegalArgumentException("Invalid jump action");
                }
                return new Request(Action.values()[action], buf.readUUID(), buf.readLong());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Request data) {
                // writeByte keeps only the low 8 bits, which is enough for every ordinal of the
                // six-value enum.
                buf.writeByte(data.action.ordinal());
                buf.writeUUID(data.id);
                buf.writeLong(data.elapsedMs);
            }
        };

        @Override
        public Type<Request> type() {
            return TYPE;
        }
    }

    public record State(CompoundTag data) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(MOD_ID, "jump_state"));
        /**
         * The whole payload is a single compound tag, passed through the vanilla compound codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC =
                StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, State::data, State::new);

        @Override
        public Type<State> type() {
            return TYPE;
        }
    }

    public record Ascent(CompoundTag data) implements CustomPacketPayload {
        public static final Type<Ascent> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(MOD_ID, "jump_ascent"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Ascent> CODEC =
                StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, Ascent::data, Ascent::new);

        @Override
        public Type<Ascent> type() {
            return TYPE;
        }
    }
}

// Stand-in for the contest server script (prototype 0.5.0, run by KubeJS on the server) and its client half, on channel garvedor_contest_ui.
package standin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.latvian.mods.kubejs.KubeJS;
import dev.latvian.mods.kubejs.net.SendDataFromServerPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.garvedor.contest.GarvedorContestClient;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

final class ContestScript {
    private static final String CHANNEL = "garvedor_contest_ui";
    private static final long COOLDOWN_MS = 5000L;
    private final Set<String> sessions = new HashSet<>();
    private final Map<UUID, Long> readyAt = new HashMap<>();

    ContestScript() {
        KubeJS.SERVER_SCRIPTS.put(CHANNEL, this::received);
        KubeJS.CLIENT_SCRIPTS.put(CHANNEL, GarvedorContestClient::receive);
    }

    private void received(ServerPlayer player, CompoundTag data) {
        String action = data.getString("action");
        String session = data.getString("session");
        if (action.equals("close")) {
            sessions.remove(session);
            return;
        }
        if (action.equals("open")) sessions.add(session);
        CompoundTag reply = new CompoundTag();
        for (String key : List.of("pokemon", "session", "action")) reply.putString(key, data.getString(key));
        reply.putInt("sequence", data.getInt("sequence"));
        reply.putBoolean("hasMoves", true);
        Pokemon pokemon = null;
        for (int slot = 0; slot < 6; slot++) {
            Pokemon member = Cobblemon.INSTANCE.getStorage().getParty(player).get(slot);
            if (member != null && member.getUuid().toString().equals(data.getString("pokemon"))) pokemon = member;
        }
        String error = pokemon == null ? "Pokemon not found in your party."
                : sessions.contains(session) ? null : "This contest session was closed. Open Contest again.";
        String message = "";
        if (pokemon != null) {
            String name = pokemon.getDisplayName(false).getString();
            PokemonEntity entity = pokemon.getEntity();
            boolean active = entity != null && !entity.isBattling();
            long left = Math.max(0L, readyAt.getOrDefault(pokemon.getUuid(), 0L) - System.currentTimeMillis());
            ListTag moves = new ListTag();
            Move used = null;
            for (Move move : pokemon.getMoveSet().getMoves()) {
                CompoundTag tag = new CompoundTag();
                tag.putString("id", move.getTemplate().getName());
                tag.putString("name", move.getTemplate().getDisplayName());
                tag.putString("category", move.getTemplate().getDamageCategory());
                tag.putBoolean("supported", supported(move));
                moves.add(tag);
                if (move.getTemplate().getName().equals(data.getString("move"))) used = move;
            }
            reply.putString("name", name);
            reply.put("moves", moves);
            reply.putBoolean("active", active);
            message = !active ? name + " must be sent out and out of battle." : left > 0 ? name + " is resting." : name + " is ready to perform.";
            if (error == null && action.equals("use")) {
                error = !active || left > 0 ? message : used == null ? "Unknown move." : supported(used) ? null
                        : used.getTemplate().getDisplayName() + " has no contest animation.";
                if (error == null) {
                    PlayPosableAnimationPacket packet = new PlayPosableAnimationPacket(entity.getId(), Set.of("q.bedrock_primary('"
                            + pokemon.getSpecies().getResourceIdentifier().path() + "', '"
                            + used.getTemplate().getDamageCategory().toLowerCase(Locale.ROOT) + "')"), List.of());
                    for (ServerPlayer viewer : player.serverLevel().players()) {
                        if (viewer.distanceToSqr(entity) < 64.0D * 64.0D) packet.sendToPlayer(viewer);
                    }
                    left = COOLDOWN_MS;
                    readyAt.put(pokemon.getUuid(), System.currentTimeMillis() + COOLDOWN_MS);
                    message = name + " performed " + used.getTemplate().getDisplayName() + "!";
                }
            }
            reply.putInt("cooldownMs", (int) left);
        }
        reply.putBoolean("error", error != null);
        reply.putString("message", error != null ? error : message);
        PacketDistributor.sendToPlayer(player, new SendDataFromServerPayload(CHANNEL, reply));
    }

    private static boolean supported(Move move) {
        return List.of("Physical", "Special").contains(move.getTemplate().getDamageCategory());
    }
}

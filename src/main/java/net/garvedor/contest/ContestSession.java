/*
 * Keeps one client-side contest session for a single Pokemon and exchanges its messages with the
 * server. Each request goes out as a KubeJS client-to-server payload on the "garvedor_contest_ui"
 * channel, tagged with the Pokemon UUID, a per-session token and a sequence number from the shared
 * menu state. Replies whose Pokemon and token both match are parsed into a Reply and passed to
 * that state. tick advances the state's timers and asks for a refresh every 40 ticks, and close
 * sends one final "close" request.
 */
package net.garvedor.contest;

import dev.latvian.mods.kubejs.net.SendDataFromClientPayload;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ContestSession {
    public final UUID pokemonId;
    /**
     * Random for each instance, so a reply addressed to an earlier session of the same Pokemon
     * fails the token check in receive.
     */
    public final String token = UUID.randomUUID().toString();
    public final ContestMenuState state = new ContestMenuState();
    private int ticks;

    public ContestSession(UUID pokemonId) { this.pokemonId = pokemonId; }

    public void request(String action, String move) {
        if (action.equals("use") || action.equals("open")) {
            System.out.println("[Garvedor Contest UI] client request: " + action + " move=" + move);
        }
        // Without a server connection the method returns before state.request is called, so
        // nothing is sent and no sequence number is taken.
        if (Minecraft.getInstance().getConnection() == null) return;
        CompoundTag data = new CompoundTag();
        data.putString("pokemon", pokemonId.toString());
        data.putString("session", token);
        data.putString("action", action);
        data.putString("move", move);
        data.putInt("sequence", state.request(action, System.currentTimeMillis()));
        PacketDistributor.sendToServer(new SendDataFromClientPayload("garvedor_contest_ui", data));
    }

    public void perform(int slot) {
        System.out.println("[Garvedor Contest UI] click slot=" + slot + " usable=" + state.canUse(slot, System.currentTimeMillis()));
        if (state.canUse(slot, System.currentTimeMillis())) request("use", state.move(slot).id());
    }

    public void receive(CompoundTag data) {
        // Both fields must match; missing keys read as empty strings and fail the comparison.
        if (!data.getString("pokemon").equals(pokemonId.toString()) || !data.getString("session").equals(token)) return;
        // Replies without "hasMoves" come from an outdated server script.
        if (!data.contains("hasMoves")) {
            state.waiting = false;
            state.active = false;
            state.failed = true;
            state.message = "Update the server script to prototype 0.5.0, then Refresh.";
            return;
        }
        // Only "use" replies are logged.
        if (data.getString("action").equals("use")) {
            System.out.println("[Garvedor Contest UI] client use reply: active=" + data.getBoolean("active") + " error=" + data.getBoolean("error") + " message=" + data.getString("message"));
        }
        // Absent move fields read as "" or false through the NBT getters, so a partial entry still
        // yields a Move.
        ArrayList<ContestMenuState.Move> moves = new ArrayList<>();
        ListTag list = data.getList("moves", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag m = list.getCompound(i);
            moves.add(new ContestMenuState.Move(m.getString("id"), m.getString("name"), m.getString("category"), m.getBoolean("supported")));
        }
        state.accept(new ContestMenuState.Reply(
            data.getInt("sequence"), data.getBoolean("active"), data.getString("name"), data.getString("message"),
            data.getInt("cooldownMs"), data.getBoolean("hasMoves"), moves, data.getBoolean("error"), data.getString("action")), System.currentTimeMillis());
    }

    public void tick() {
        ticks++;
        state.tick(System.currentTimeMillis());
        // ticks counts from creation, so the first refresh comes at tick 40, about two seconds at
        // the usual 20 ticks per second. No refresh is sent while a reply is awaited or after
        // closing.
        if (!state.closed && !state.waiting && ticks % 40 == 0) request("refresh", "");
    }

    public void close() {
        // The closed guard makes repeat calls send nothing. The close request goes out before the
        // state is marked closed.
        if (!state.closed) {
            request("close", "");
            state.close();
        }
    }
}

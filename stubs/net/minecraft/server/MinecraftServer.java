// Stand-in for Minecraft's integrated server: one overworld, the player list and the commands; the host ticks it 20 times a second.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    public MinecraftServer() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }

    public ServerPlayer join(String name, int permissionLevel, Vec3 position) {
        ServerPlayer player = new ServerPlayer(this, name, permissionLevel);
        player.setPos(position);
        playerList.players.add(player);
        // No PlayerLoggedInEvent is posted on join, though logout posts PlayerLoggedOutEvent as
        // Minecraft does.
        overworld.addFreshEntity(player);
        return player;
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.players.remove(player);
        player.discard();
    }

    public void tickServer() {
        overworld.setDayTime(overworld.getDayTime() + 1);
        // Only Post is posted here, while NeoForge also posts ServerTickEvent.Pre before the
        // server's tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stopServer() {
        // Only posts the event; nothing is saved and players stay listed.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
    }

    public static final class PlayerList {
        private final List<ServerPlayer> players = new ArrayList<>();

        public ServerPlayer getPlayer(UUID id) {
            for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
            return null;
        }

        public ServerPlayer getPlayerByName(String name) {
            for (ServerPlayer player : players) if (player.getScoreboardName().equals(name)) return player;
            return null;
        }
    }
}

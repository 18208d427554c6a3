// Stand-in for Minecraft's ServerPlayer: a player on the integrated server, with a permission level and a connection that keeps its ping and the payloads sent to it.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final Connection connection = new Connection();
    private final MinecraftServer server;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        super(server.overworld(), name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this); }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public static final class Connection {
        /**
         * Keeps only the latest payload of each type; Minecraft's connection keeps none and sends
         * each to the client.
         */
        public final Map<CustomPacketPayload.Type<?>, CustomPacketPayload> received = new HashMap<>();
        public int latency;

        public int latency() {
            return latency;
        }
    }
}

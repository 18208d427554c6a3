// Stand-in for Minecraft's CommandSourceStack: the player who typed the command.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() { return player; }
    public MinecraftServer getServer() { return player.getServer(); }
    public boolean hasPermission(int level) { return player.hasPermissions(level); }
    /**
     * Sent as is, without the red styling Minecraft gives failures.
     */
    public void sendFailure(Component message) { player.sendSystemMessage(message); }
}

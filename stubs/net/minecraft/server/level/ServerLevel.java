// Stand-in for Minecraft's ServerLevel: the integrated server's overworld, its players and particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entitiesForRendering()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    /** Particles are not rendered here. */
    public int sendParticles(String type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Returns count, while Minecraft returns how many players the particles were sent to.
        return count;
    }
}

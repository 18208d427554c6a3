// Stand-in for Minecraft's client: as on an integrated server it shares the server's player and level; it keeps the open screen and ticks it.
package net.minecraft.client;

import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    private final Window window = new Window();
    private final Connection connection = new Connection();
    public Screen screen;
    public ServerLevel level;
    public ServerPlayer player;

    public Minecraft() {
        // The last Minecraft constructed becomes the instance, while the real client has exactly
        // one.
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }
    public Window getWindow() { return window; }
    public Connection getConnection() { return player == null ? null : connection; }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void tick() {
        if (screen != null) screen.tick();
        // Only the Post event is posted here, while Minecraft's client also posts
        // ClientTickEvent.Pre before ticking.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public static final class Options {
        public boolean hideGui;
    }

    /** An 854x480 window at GUI scale 2. */
    public static final class Window {
        public int getGuiScaledWidth() { return 427; }
        public int getGuiScaledHeight() { return 240; }
    }

    public final class Connection {
        public PlayerInfo getPlayerInfo(UUID id) {
            ServerPlayer target = player.getServer().getPlayerList().getPlayer(id);
            return target == null ? null : new PlayerInfo(target.connection.latency());
        }
    }
}

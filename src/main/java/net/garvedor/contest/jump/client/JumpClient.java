/*
 * Client side of a two-player jump contest. The server pushes tag snapshots to receive, which
 * decides whether to take, ignore or replace the current game. The tick, key and HUD listeners
 * registered by initialize then read that shared static state, as does JumpScreen. The state, id
 * and the timing fields set on receipt feed phase(), elapsed() and power(). Player actions go back
 * through send as JumpNetwork.Request packets. A lock is shown at once through pendingLock until a
 * locked snapshot arrives or 1.5 s pass. Ids of finished or replaced games go into a bounded
 * DISMISSED set, so later packets for them are dropped.
 */
package net.garvedor.contest.jump.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGUI;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation;
import com.cobblemon.mod.common.client.keybind.CobblemonKeyBinds;
import com.cobblemon.mod.common.client.keybind.keybinds.PartySendBinding;
import com.google.common.collect.Multimap;

import java.util.LinkedHashSet;
import java.util.UUID;

import kotlin.Unit;

import net.garvedor.contest.GarvedorContestClient;
import net.garvedor.contest.jump.JumpNetwork;
import net.garvedor.contest.jump.JumpRules;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class JumpClient {
    /**
     * Latest server snapshot; null means no game, and phase() then returns an empty string.
     */
    static CompoundTag state;
    /**
     * Id of the game in state; receive compares against it to tell an update of the same game from
     * a new one.
     */
    static UUID id;
    static boolean minimized;
    /**
     * Set by lock and preferred by power() until a locked snapshot clears it or tick drops it
     * after 1.5 s.
     */
    static boolean pendingLock;
    static double pendingPower;

    private static long lockAt;
    /**
     * elapsed() extrapolates from these: the server's timingElapsed at receipt plus half the ping,
     * then local milliseconds since receipt.
     */
    private static long receivedAt;
    private static long elapsedAtReceive;
    /**
     * Time of the last SYNC request; tick sends one at most every 2 s while a game is running.
     */
    private static long lastSync;
    /**
     * When a terminal snapshot first arrived, 0 meaning not yet; tick closes a minimized finished
     * game 10 s after it.
     */
    private static long resultAt;
    /**
     * Set by the wheel option and consumed on the next client tick, which closes the wheel and
     * sends the challenge.
     */
    private static UUID pendingTarget;
    /**
     * Insertion order lets dismiss evict the oldest id once more than 16 are held.
     */
    private static final LinkedHashSet<UUID> DISMISSED = new LinkedHashSet<>();

    private JumpClient() { }

    /**
     * Monotonic milliseconds; every local timing field here uses this clock rather than wall time.
     */
    static long time() { return System.nanoTime() / 1_000_000L; }

    public static void initialize() {
        JumpAscentHud.initialize();
        JumpNetwork.clientReceiver = JumpClient::receive;
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
        // The send-out key toggles between screen and HUD on release only, and is ignored with no
        // game, during a battle, or over any other screen.
        NeoForge.EVENT_BUS.addListener((InputEvent.Key event) -> {
            Minecraft mc = Minecraft.getInstance();
            if (state == null || mc.player == null || CobblemonClient.INSTANCE.getBattle() != null) return;
            if (mc.screen != null && !(mc.screen instanceof JumpScreen)) return;
            if (!CobblemonKeyBinds.INSTANCE.getSEND_OUT_POKEMON().matches(event.getKey(), event.getScanCode())) return;
            PartySendBinding.INSTANCE.actioned();
            if (event.getAction() == GLFW.GLFW_RELEASE) {
                if (minimized) open();
                else minimize();
            }
        });
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> {
            Minecraft mc = Minecraft.getInstance();
            if (state == null || !minimized || mc.screen != null || mc.options.hideGui) return;
            // Panel is at most 284 wide, 8 px from the right and bottom edges; a 200-wide screen
            // gives w=184, x=8.
            int w = Math.min(284, mc.getWindow().getGuiScaledWidth() - 16);
            int x = mc.getWindow().getGuiScaledWidth() - w - 8;
            int y = mc.getWindow().getGuiScaledHeight() - 66;
            GuiGraphics g = event.getGuiGraphics();
            g.fill(x, y, x + w, y + 58, 0xDC132938);
            g.fill(x, y, x + w, y + 2, 0xFF75DEE3);
            g.drawString(mc.font, "Magikarp Jump · " + key() + " to open", x + 7, y + 7, 0xFFAEF6F4, false);
            g.drawString(mc.font, mc.font.plainSubstrByWidth(status(), w - 14), x + 7, y + 21, 0xFFE6F1F5, false);
            // During countdown and timing the meter takes the place of the opponent line.
            if (phase().equals("TIMING") || phase().equals("COUNTDOWN"))
                JumpScreen.meter(g, x + 7, y + 38, w - 14, 10, power());
            else
                g.drawString(mc.font, mc.font.plainSubstrByWidth(state.getString("opponent"), w - 14), x + 7, y + 38, 0xFFACBFC9, false);
        });
    }

    /**
     * Adds the challenge option to the wheel direction holding the fewest options, ties going to
     * the earliest; nothing is added for the player's own id.
     */
    public static void addWheelOption(Multimap<Orientation, InteractWheelOption> options, UUID target) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || target.equals(mc.player.getUUID())) return;
        Orientation best = Orientation.values()[0];
        for (Orientation orientation : Orientation.values())
            if (options.get(orientation).size() < options.get(best).size()) best = orientation;
        options.put(best, new InteractWheelOption(
            GarvedorContestClient.ICON, null, true, "garvedor.jump.wheel", () -> null,
            () -> { pendingTarget = target; return Unit.INSTANCE; }
        ));
    }

    /**
     * A dismissed id is dropped. A new id is taken only when no game is held or the held one is
     * terminal, and never when it arrives already cancelled. For the same id, a lower revision is
     * dropped, so equal revisions are applied again.
     */
    private static void receive(CompoundTag incoming) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !incoming.hasUUID("id")) return;
        UUID incomingId = incoming.getUUID("id");
        if (DISMISSED.contains(incomingId)) return;
        boolean fresh = id == null || !id.equals(incomingId);
        if (fresh && state != null && !terminal()) return;
        if (!fresh && state != null && incoming.getInt("revision") < state.getInt("revision")) return;
        if (fresh && incoming.getString("phase").equals("CANCELLED")) return;
        // Switching games resets the per-game flags and dismisses the old id so its later updates
        // are ignored.
        if (fresh) {
            GarvedorContestClient.closeContest();
            pendingLock = false;
            resultAt = 0L;
            minimized = false;
            if (id != null) dismiss(id);
        }
        // Read before state is replaced so the transition into FLIGHT below can be detected.
        String previousPhase = phase();
        // Makes the cancellation message appear once, on the first CANCELLED update for a game.
        boolean newlyCancelled = incoming.getString("phase").equals("CANCELLED")
            && (fresh || !phase().equals("CANCELLED"));
        id = incomingId;
        state = incoming.copy();
        receivedAt = time();
        if (newlyCancelled) mc.player.sendSystemMessage(Component.literal("[Magikarp Jump] " + state.getString("message")));
        // Half the clamped ping is added as the one-way delay; timingElapsed 1200 with an 80 ms
        // ping gives 1240.
        int latency = 0;
        if (mc.getConnection() != null) {
            PlayerInfo info = mc.getConnection().getPlayerInfo(mc.player.getUUID());
            if (info != null) latency = Math.clamp(info.getLatency(), 0, 500);
        }
        elapsedAtReceive = state.getLong("timingElapsed") + latency / 2;
        // A locked update from the server confirms the pending click.
        if (state.getBoolean("locked")) pendingLock = false;
        // Stamped only once per game, so repeated RESULT updates do not push back the auto-close.
        if (terminal() && resultAt == 0L) resultAt = time();
        // A new game opens the screen only over no screen, this screen or the interaction wheel;
        // otherwise it starts minimized.
        if (fresh && (mc.screen == null || mc.screen instanceof JumpScreen || mc.screen instanceof InteractWheelGUI)) open();
        else if (fresh) minimized = true;
        // Hand control back to the player once the flight begins.
        if (phase().equals("FLIGHT") && !previousPhase.equals("FLIGHT") && mc.screen instanceof JumpScreen)
            minimize();
    }

    /**
     * A queued challenge is handled first, since it may exist without a game. A missing world or
     * player then wipes the state and the dismissed list, and a battle cancels and closes the
     * game. Only after that do the lock timeout, the SYNC poll and the auto-close run.
     */
    private static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (pendingTarget != null) {
            UUID target = pendingTarget;
            pendingTarget = null;
            if (mc.screen instanceof InteractWheelGUI) mc.setScreen(null);
            // A new challenge is refused locally while a running game exists.
            if (state != null && !terminal()) {
                if (mc.player != null) mc.player.displayClientMessage(
                    Component.literal("Finish or cancel your current Magikarp Jump game first."), true);
            } else send(JumpNetwork.Action.CHALLENGE, target, 0L);
        }
        if (state == null) return;
        if (mc.level == null || mc.player == null) {
            clear();
            DISMISSED.clear();
            return;
        }
        if (CobblemonClient.INSTANCE.getBattle() != null) {
            close(true);
            return;
        }
        if (pendingLock && time() - lockAt > 1_500L) pendingLock = false;
        if (!terminal() && time() - lastSync > 2_000L) {
            lastSync = time();
            send(JumpNetwork.Action.SYNC, id, 0L);
        }
        if (terminal() && minimized && time() - resultAt > 10_000L) close(false);
    }

    static String phase() { return state == null ? "" : state.getString("phase"); }

    public static boolean isActive() { return state != null && !terminal(); }

    static boolean terminal() {
        return phase().equals("RESULT") || phase().equals("CANCELLED");
    }

    /**
     * Negative elapsed means the countdown is still running, so locking waits for TIMING proper
     * and is refused once a lock is pending or confirmed.
     */
    static boolean canLock() {
        return state != null && phase().equals("TIMING") && elapsed() >= 0L
            && !state.getBoolean("locked") && !pendingLock;
    }

    static long elapsed() { return elapsedAtReceive + time() - receivedAt; }
    static long receivedAt() { return receivedAt; }

    /**
     * Prefers the server's locked power, then the local pending value, then the live meter from
     * the extrapolated elapsed time.
     */
    static double power() {
        if (state == null) return 0.0D;
        if (state.getBoolean("locked")) return state.getDouble("power");
        if (pendingLock) return pendingPower;
        return JumpRules.meter(elapsed());
    }

    /**
     * The request carries the elapsed time; pendingPower is only the local JumpRules.meter
     * estimate for it, and clicks at or after CHOOSE_MS are dropped.
     */
    static void lock() {
        if (!canLock()) return;
        long elapsed = elapsed();
        if (elapsed >= JumpRules.CHOOSE_MS) return;
        pendingPower = JumpRules.meter(elapsed);
        pendingLock = true;
        lockAt = time();
        send(JumpNetwork.Action.LOCK, id, elapsed);
    }

    static void action(JumpNetwork.Action action) {
        if (id != null) send(action, id, 0L);
    }

    private static void send(JumpNetwork.Action action, UUID target, long elapsed) {
        if (Minecraft.getInstance().getConnection() != null)
            PacketDistributor.sendToServer(new JumpNetwork.Request(action, target, elapsed));
    }

    /**
     * Does nothing without a game; otherwise replaces whatever screen is shown.
     */
    static void open() {
        if (state == null) return;
        Minecraft.getInstance().setScreen(new JumpScreen());
        minimized = false;
    }

    static void minimize() {
        minimized = true;
        if (Minecraft.getInstance().screen instanceof JumpScreen) Minecraft.getInstance().setScreen(null);
    }

    /**
     * CANCEL is sent only for a game still running; any id is dismissed so later updates for it
     * are not shown again.
     */
    static void close(boolean cancel) {
        if (cancel && id != null && !terminal()) action(JumpNetwork.Action.CANCEL);
        if (id != null) dismiss(id);
        clear();
        if (Minecraft.getInstance().screen instanceof JumpScreen) Minecraft.getInstance().setScreen(null);
    }

    private static void clear() {
        state = null;
        id = null;
        pendingLock = false;
        resultAt = 0L;
        minimized = false;
        pendingTarget = null;
    }

    /**
     * Keeps only the 16 most recently dismissed ids.
     */
    private static void dismiss(UUID value) {
        DISMISSED.add(value);
        while (DISMISSED.size() > 16) DISMISSED.remove(DISMISSED.iterator().next());
    }

    static String key() {
        return CobblemonKeyBinds.INSTANCE.getSEND_OUT_POKEMON().getTranslatedKeyMessage().getString();
    }

    /**
     * In COUNTDOWN, elapsed is negative: -2300 ms shows ceil(2.3)=3, and the last second never
     * shows below 1.
     */
    static String status() {
        if (state == null) return "";
        return switch (phase()) {
            case "INVITED" -> state.getBoolean("incoming") ? "You have been challenged!" : "Waiting for acceptance…";
            case "COUNTDOWN" -> "Get ready · " + Math.max(1L, (long) Math.ceil(-elapsed() / 1000.0));
            case "TIMING" -> state.getBoolean("locked") ? "Power locked · waiting for opponent"
                : pendingLock ? "Locking your jump…" : "Press Jump or Space at the peak!";
            case "CHARGE" -> state.getBoolean("preview") ? "Solo preview · simulated 100% power" : "Both locked · here we go!";
            case "FLIGHT" -> "Bounce! Watch both Magikarp!";
            case "LANDING" -> "Landing · measuring the jumps…";
            case "RESULT" -> "Jump complete";
            case "CANCELLED" -> "Challenge ended";
            default -> "Magikarp Jump";
        };
    }
}

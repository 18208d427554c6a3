/*
 * Full panel for the current jump game, drawn at the lower right with no background and without
 * pausing. It holds no game data itself: every tick and render reads JumpClient's shared state.
 * Its main button accepts an invitation or locks the jump, depending on phase. Closing it declines
 * an incoming invitation or cancels a running game. Leaving it any other way, such as minimizing,
 * marks the game minimized through removed so the HUD takes over.
 */
package net.garvedor.contest.jump.client;

import java.util.List;
import java.util.Locale;

import net.garvedor.contest.jump.JumpNetwork;
import net.garvedor.contest.jump.JumpRules;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public final class JumpScreen extends Screen {
    private int x, y, w;
    private Button primary;

    public JumpScreen() { super(Component.literal("Magikarp Jump")); }

    @Override
    protected void init() {
        // Panel is up to 310 wide and 174 tall; y = height-182 leaves an 8 px bottom margin but
        // never goes above 8.
        w = Math.min(310, width - 16);
        x = width - w - 8;
        y = Math.max(8, height - 182);
        primary = addRenderableWidget(Button.builder(Component.literal("Jump!"), button -> {
            if (JumpClient.phase().equals("INVITED")) JumpClient.action(JumpNetwork.Action.ACCEPT);
            else JumpClient.lock();
        }).bounds(x + 8, y + 118, w - 16, 22).build());
        // The two lower buttons share the width left after 8 px margins and a 6 px gap; w=310
        // gives half=144.
        int half = (w - 22) / 2;
        addRenderableWidget(Button.builder(Component.literal("Minimize · " + JumpClient.key()), button -> JumpClient.minimize())
            .bounds(x + 8, y + 146, half, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), button -> onClose())
            .bounds(x + 14 + half, y + 146, half, 20).build());
        refresh();
    }

    /**
     * Rerun every tick because the phase changes under the screen; an invitation is actionable
     * only when incoming, and otherwise the button follows canLock.
     */
    private void refresh() {
        if (primary == null || JumpClient.state == null) return;
        boolean invite = JumpClient.phase().equals("INVITED");
        primary.setMessage(Component.literal(invite
            ? JumpClient.state.getBoolean("incoming") ? "Accept challenge" : "Waiting for opponent"
            : JumpClient.terminal() ? "Finished"
            : JumpClient.state.getBoolean("preview") ? "Simulation running"
            : JumpClient.state.getBoolean("locked") ? "Power locked" : "Jump! · Space"));
        primary.active = invite ? JumpClient.state.getBoolean("incoming") : JumpClient.canLock();
    }

    @Override public void tick() { refresh(); }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (JumpClient.state == null) return;
        CompoundTag state = JumpClient.state;
        g.fill(x, y, x + w, y + 174, 0xE8132938);
        g.fill(x, y, x + w, y + 3, 0xFF75DEE3);
        g.drawString(font, "MAGIKARP JUMP", x + 8, y + 10, 0xFFAEF6F4, false);
        g.drawString(font, font.plainSubstrByWidth(
            state.getBoolean("preview") ? "Solo perfect-jump test · no rewards"
                : "vs " + state.getString("opponent"), w - 16),
            x + 8, y + 25, 0xFFE8F4F7, false);
        g.drawString(font, font.plainSubstrByWidth(JumpClient.status(), w - 16),
            x + 8, y + 42, 0xFFFFDE92, false);

        if (JumpClient.phase().equals("INVITED")) {
            drawLines(g, "Both players: slot-1 Magikarp with Bounce equipped. One jump each.",
                y + 59, 3);
            // The server's remaining time counts down locally from receipt; remaining 30000
            // received 12.4 s ago shows 18s.
            long left = Math.max(0L, state.getLong("remaining") - (JumpClient.time() - receivedTime()));
            g.drawString(font, "Challenge expires in " + (long) Math.ceil(left / 1000.0) + "s",
                x + 8, y + 99, 0xFFAABEC9, false);
        } else if (JumpClient.terminal()) {
            if (JumpClient.phase().equals("RESULT")) {
                g.drawString(font, String.format(Locale.ROOT, "You  %.2f blocks", state.getDouble("height")),
                    x + 8, y + 60, 0xFFAEF6F4, false);
                g.drawString(font, state.getBoolean("preview") ? "Simulation only · no rewards"
                    : String.format(Locale.ROOT, "Opponent  %.2f blocks", state.getDouble("otherHeight")),
                    x + 8, y + 74, 0xFFFFDE92, false);
                drawLines(g, state.getString("message"), y + 91, 2);
            } else drawLines(g, state.getString("message"), y + 61, 4);
        } else {
            meter(g, x + 8, y + 60, w - 16, 16, JumpClient.power());
            // Exactly 1.0 counts as perfect; any other power shows as a rounded whole percent.
            String power = JumpClient.power() == 1.0D ? "Power 100% · PERFECT"
                : String.format(Locale.ROOT, "Power  %d%%", Math.round(JumpClient.power() * 100.0D));
            g.drawString(font, power, x + 8, y + 81, JumpClient.power() == 1.0D ? 0xFFFFD86A : 0xFFE6F1F5, false);
            String ready = state.getBoolean("preview") ? "Simulation"
                : state.getBoolean("opponentLocked") ? "Opponent locked" : "Opponent choosing";
            g.drawString(font, ready, x + w - 8 - font.width(ready), y + 81, 0xFFAABEC9, false);
            String build = state.getBoolean("perfectBuild") ? "Perfect build ready · aim for gold!"
                : String.format(Locale.ROOT, "Size %.2f m · eff. est. weight %.2f kg",
                    state.getDouble("sizeM"), state.getDouble("weightKg"));
            g.drawString(font, font.plainSubstrByWidth(build, w - 16), x + 8, y + 99,
                state.getBoolean("perfectBuild") ? 0xFFFFD86A : 0xFFAABEC9, false);
            if (JumpClient.phase().equals("TIMING")) {
                // Seconds left to lock, rounded up and never below 0.
                int seconds = (int) Math.ceil(Math.max(0L, JumpRules.CHOOSE_MS - JumpClient.elapsed()) / 1000.0D);
                g.drawString(font, seconds + "s", x + w - 26, y + 10, 0xFFE8F4F7, false);
            }
        }
        super.render(g, mouseX, mouseY, partialTick);
    }

    private long receivedTime() { return JumpClient.receivedAt(); }

    private void drawLines(GuiGraphics g, String text, int top, int max) {
        List<FormattedCharSequence> lines = font.split(Component.literal(text), w - 16);
        for (int i = 0; i < Math.min(max, lines.size()); i++) {
            g.drawString(font, lines.get(i), x + 8, top + i * 10, 0xFFCDDEE7, false);
        }
    }

    /**
     * Draws a bar with a one-pixel border whose inner columns blend linearly between two colors, t
     * running from 0 to 1 across the w-2 columns.
     */
    static void meter(GuiGraphics g, int x, int y, int w, int h, double power) {
        g.fill(x, y, x + w, y + h, 0xFF081923);
        for (int i = 0; i < w - 2; i++) {
            double t = (double) i / Math.max(1, w - 3);
            int red = (int) (0xE0 * (1.0D - t) + 0x67 * t);
            int green = (int) (0x84 * (1.0D - t) + 0xE6 * t);
            int blue = (int) (0x63 * (1.0D - t) + 0xAE * t);
            g.fill(x + 1 + i, y + 1, x + 2 + i, y + h - 1, 0xFF000000 | (red << 16) | (green << 8) | blue);
        }
        // The final 2.5% of the bar marks the perfect window.
        int perfect = Math.max(3, (int) ((w - 2) * 0.025));
        g.fill(x + w - 1 - perfect, y + 1, x + w - 1, y + h - 1, 0xFFFFD86A);
        // Power clamped to 0..1 maps onto the inner columns, so 0 sits on the first and 1 on the
        // last.
        int cursor = x + 1 + (int) Math.round(Math.clamp(power, 0.0D, 1.0D) * (w - 3));
        g.fill(cursor - 1, y - 2, cursor + 2, y + h + 2, 0xFFFFFFFF);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Space locks only when locking is allowed; otherwise it falls through to normal screen
        // key handling.
        if (key == GLFW.GLFW_KEY_SPACE && JumpClient.canLock()) {
            JumpClient.lock();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) { }
    @Override public boolean isPauseScreen() { return false; }
    /**
     * An incoming invitation is declined and closed without a cancel; any other close cancels the
     * game if it is still running.
     */
    @Override public void onClose() {
        if (JumpClient.phase().equals("INVITED") && JumpClient.state != null && JumpClient.state.getBoolean("incoming")) {
            JumpClient.action(JumpNetwork.Action.DECLINE);
            JumpClient.close(false);
        } else JumpClient.close(true);
    }
    /**
     * Runs whenever the screen goes away; after close the state is already null, so only other
     * exits mark the game minimized.
     */
    @Override public void removed() { if (JumpClient.state != null) JumpClient.minimized = true; }
}

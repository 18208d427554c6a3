/*
 * Draws a contest panel in the lower right that does not pause the game and reads everything from
 * session.state. init lays out four move buttons in a two by two grid plus Minimize, Refresh and
 * Close from the current window size. tick relabels the move buttons and enables or disables them
 * each client tick. render draws the panel, a status line under each move and, while failed or
 * waiting, a message box above the panel. Close goes through GarvedorContestClient.closeContest;
 * any other removal only marks the state minimized.
 */
package net.garvedor.contest;

import com.cobblemon.mod.common.client.keybind.CobblemonKeyBinds;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Contest move panel drawn in the lower right corner without pausing the game. */
public final class ContestScreen extends Screen {
    final ContestSession session;
    private final Button[] buttons = new Button[4];
    private int x, y, w, col;

    public ContestScreen(ContestSession session) { super(Component.literal("Contest")); this.session = session; }

    @Override protected void init() {
        // Example: width 400 gives w 260, col 121 and x 132; height 300 gives y 181. The panel is
        // at most 260 wide and never above y 8.
        session.state.minimized = false; w = Math.min(260, width - 16); col = (w - 18) / 2; x = width - w - 8; y = Math.max(8, height - 119);
        for (int i = 0; i < 4; i++) {
            int slot = i;
            // The loop index is copied into slot so each button's lambda performs its own slot,
            // not the final value of i.
            buttons[i] = addRenderableWidget(Button.builder(Component.literal(session.state.move(i).name()), b -> session.perform(slot))
                .bounds(x + 6 + (i % 2) * (col + 6), y + 24 + (i / 2) * 33, col, 22).build());
        }
        // With w 260, foot is (260 - 24) / 3 = 78, which leaves 6 pixel gaps between the three
        // footer buttons.
        int foot = (w - 24) / 3;
        addRenderableWidget(Button.builder(Component.literal("Minimize"), b -> GarvedorContestClient.minimize()).bounds(x + 6, y + 91, foot, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Refresh"), b -> session.request("open", "")).bounds(x + 12 + foot, y + 91, foot, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose()).bounds(x + 18 + foot * 2, y + 91, foot, 18).build());
        updateButtons();
    }

    private void updateButtons() {
        for (int i = 0; i < 4; i++) {
            if (buttons[i] == null) continue;
            buttons[i].setMessage(Component.literal(session.state.move(i).name()));
            // Enabled state only changes here, so a button unlocks on the first tick after its
            // cooldown ends.
            buttons[i].active = session.state.canUse(i, System.currentTimeMillis());
        }
    }

    @Override public void tick() { updateButtons(); }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        ContestMenuState s = session.state;
        g.fill(x, y, x + w, y + 113, 0xD91A2030);
        g.fill(x, y, x + w, y + 2, 0xFFFFC95B);
        g.drawString(font, font.plainSubstrByWidth(s.name + " · Contest", w - 90), x + 6, y + 7, 0xFFFFD888, false);
        String key = CobblemonKeyBinds.INSTANCE.getSEND_OUT_POKEMON().getTranslatedKeyMessage().getString();
        g.drawString(font, key + " to move", x + w - 78, y + 7, 0xFFCAD3DD, false);
        // Widgets are drawn after the panel fill, so the buttons sit on top of it and the status
        // lines are drawn over them.
        super.render(g, mouseX, mouseY, partialTick);
        long left = Math.max(0, s.readyAt - System.currentTimeMillis());
        for (int i = 0; i < 4; i++) {
            ContestMenuState.Move m = s.move(i);
            // Checks run in order: unsupported, inactive, waiting, cooldown, then ready; 1200 ms
            // left rounds up to "2s".
            String state = !m.supported() ? (m.id().isEmpty() ? "Empty" : "No animation") : !s.active ? "Unavailable" : s.waiting ? "Waiting" : left > 0 ? ((int) Math.ceil(left / 1000.0)) + "s" : "Ready";
            g.drawString(font, font.plainSubstrByWidth(m.category() + " · " + state, col), buttons[i].getX(), buttons[i].getY() + 23, m.supported() ? 0xFFC9DFD2 : 0xFF99A0AC, false);
        }
        if (s.failed || s.waiting) {
            List<FormattedCharSequence> lines = font.split(Component.literal(s.message), w - 12);
            // The box holds at most four 10 pixel lines above the panel; two lines give top = y -
            // 26.
            int top = y - 6 - Math.min(4, lines.size()) * 10;
            g.fill(x, top - 4, x + w, y - 3, 0xDC1A2030);
            for (int i = 0; i < Math.min(4, lines.size()); i++) g.drawString(font, lines.get(i), x + 6, top + i * 10, s.failed ? 0xFFFFB9A5 : 0xFFCAD3DD, false);
        }
    }

    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { /* world stays visible */ }
    @Override public boolean isPauseScreen() { return false; }
    @Override public void onClose() { GarvedorContestClient.closeContest(); }
    /**
     * When the screen goes away without an explicit close, the menu is marked minimized instead of
     * closed.
     */
    @Override public void removed() { if (!session.state.closed) session.state.minimized = true; }
}

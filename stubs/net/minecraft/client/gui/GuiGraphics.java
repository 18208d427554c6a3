// Stand-in for Minecraft's GuiGraphics: records the text and buttons drawn, with their position, so the host can print them; shapes are not drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public final List<Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public record Drawn(int x, int y, String text) {
    }

    public PoseStack pose() { return pose; }
    public void fill(int x1, int y1, int x2, int y2, int color) { }
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) { }
    public void enableScissor(int x1, int y1, int x2, int y2) { }
    public void disableScissor() { }
    public void flush() { }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(new Drawn(x, y, text));
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }
}

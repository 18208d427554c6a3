// Stand-in for Minecraft's Screen: buttons, key handling (Escape closes) and rendering into GuiGraphics.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    public final List<Button> renderables = new ArrayList<>();
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        renderables.clear();
        init();
    }

    protected void init() { }
    public void tick() { }
    public void removed() { }
    public boolean isPauseScreen() { return true; }
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }

    protected <T extends Button> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Button button : renderables) button.render(graphics);
    }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Only Escape is handled here, while Minecraft's screen also moves focus with Tab and the
        // arrows and checks shouldCloseOnEsc first.
        if (key != GLFW.GLFW_KEY_ESCAPE) return false;
        onClose();
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}

// Stand-in for Minecraft's Button: a label, a position, an active flag and a press action.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button {
    public boolean active = true;
    private final OnPress onPress;
    private final int x;
    private final int y;
    private Component message;

    private Button(Component message, OnPress onPress, int x, int y) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public int getX() { return x; }
    public int getY() { return y; }
    public void onPress() { onPress.onPress(this); }

    public void render(GuiGraphics graphics) {
        // Records the label as text instead of drawing the button's sprite.
        graphics.drawn.add(new GuiGraphics.Drawn(x, y, "[" + message.getString() + "]" + (active ? "" : " (inactive)")));
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /**
         * Width and height are dropped here, while Minecraft's button keeps them for drawing and
         * for click hit-testing.
         */
        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Button build() {
            return new Button(message, onPress, x, y);
        }
    }
}

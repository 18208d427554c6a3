// Stand-in for Cobblemon's interaction wheel: each option is a button labelled with its translated tooltip text.
package com.cobblemon.mod.common.client.gui.interact.wheel;

import com.google.common.collect.Multimap;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

public class InteractWheelGUI extends Screen {
    private final Multimap<Orientation, InteractWheelOption> options;

    public InteractWheelGUI(Multimap<Orientation, InteractWheelOption> options, Component title) {
        super(title);
        this.options = options;
    }

    @Override
    protected void init() {
        // The options are stacked in one column of buttons, 20 pixels apart, not placed around a
        // wheel by orientation.
        int row = 0;
        for (InteractWheelOption option : options.values()) {
            addRenderableWidget(Button.builder(Component.literal(I18n.get(option.tooltipText())), button -> option.onPress().invoke())
                    .bounds(width / 2 - 50, height / 2 - 40 + 20 * row++, 100, 18).build()).active = option.enabled();
        }
    }
}

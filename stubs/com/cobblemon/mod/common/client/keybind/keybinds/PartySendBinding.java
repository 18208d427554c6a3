// Stand-in for Cobblemon's send-out key (R): on release, unless a listener took the press, it sends out party slot 1 in front of the player, or recalls it.
package com.cobblemon.mod.common.client.keybind.keybinds;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import kotlin.Unit;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class PartySendBinding {
    public static final PartySendBinding INSTANCE = new PartySendBinding();
    private boolean actioned;

    public boolean matches(int key, int scanCode) { return key == GLFW.GLFW_KEY_R; }
    public Component getTranslatedKeyMessage() { return Component.literal("R"); }
    public void actioned() { actioned = true; }
    public void press() { actioned = false; }

    public void release() {
        Minecraft client = Minecraft.getInstance();
        if (actioned || client.screen != null || client.player == null) return;
        Pokemon pokemon = Cobblemon.INSTANCE.getStorage().getParty(client.player).get(0);
        if (pokemon == null) return;
        if (pokemon.getEntity() != null) pokemon.recall();
        else pokemon.sendOut(client.player.serverLevel(), client.player.position().add(client.player.getLookAngle().multiply(2.0D, 0.0D, 2.0D)),
                null, entity -> Unit.INSTANCE);
    }
}

// Stand-in for Cobblemon's animation packet: the player's client plays the animation on the entity, which the console prints.
package com.cobblemon.mod.common.net.messages.client.animation;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public class PlayPosableAnimationPacket {
    private final int entityId;
    private final Set<String> animation;

    /**
     * expressions is dropped; Cobblemon sends it with the animation.
     */
    public PlayPosableAnimationPacket(int entityId, Set<String> animation, List<String> expressions) {
        this.entityId = entityId;
        this.animation = animation;
    }

    public void sendToPlayer(ServerPlayer player) {
        if (player == Minecraft.getInstance().player) {
            System.out.println("[" + player.getScoreboardName() + " sees entity " + entityId + " play] " + String.join(", ", animation));
        }
    }
}

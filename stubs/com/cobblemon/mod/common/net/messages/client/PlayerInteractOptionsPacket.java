// Stand-in for Cobblemon's player interaction packet: the player the wheel is aimed at.
package com.cobblemon.mod.common.net.messages.client;

import java.util.UUID;

public class PlayerInteractOptionsPacket {
    private final UUID targetId;

    public PlayerInteractOptionsPacket(UUID targetId) {
        this.targetId = targetId;
    }

    public UUID getTargetId() {
        return targetId;
    }
}

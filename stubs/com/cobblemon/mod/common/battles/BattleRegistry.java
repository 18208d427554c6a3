// Stand-in for Cobblemon's BattleRegistry: battles by participating player; none run unless a test starts one.
package com.cobblemon.mod.common.battles;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class BattleRegistry {
    public static final Map<UUID, Object> BATTLES = new HashMap<>();

    private BattleRegistry() {
    }

    public static Object getBattleByParticipatingPlayer(ServerPlayer player) {
        return BATTLES.get(player.getUUID());
    }
}

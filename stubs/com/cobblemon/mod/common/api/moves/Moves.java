// Stand-in for Cobblemon's move registry: the moves Magikarp can know.
package com.cobblemon.mod.common.api.moves;

import java.util.Map;

public final class Moves {
    /**
     * Only these four names resolve in this stub, unlike Cobblemon's full move list.
     */
    private static final Map<String, MoveTemplate> MOVES = Map.of(
            "splash", new MoveTemplate("splash", "Splash", "Status"),
            "tackle", new MoveTemplate("tackle", "Tackle", "Physical"),
            "flail", new MoveTemplate("flail", "Flail", "Physical"),
            "bounce", new MoveTemplate("bounce", "Bounce", "Physical"));

    private Moves() {
    }

    public static MoveTemplate getByName(String name) {
        return MOVES.get(name);
    }
}

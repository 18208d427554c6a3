// Stand-in for Cobblemon's Move: a learned move.
package com.cobblemon.mod.common.api.moves;

public class Move {
    private final MoveTemplate template;

    public Move(MoveTemplate template) {
        this.template = template;
    }

    public MoveTemplate getTemplate() {
        return template;
    }
}

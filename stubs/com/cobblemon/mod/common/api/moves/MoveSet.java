// Stand-in for Cobblemon's MoveSet: four move slots.
package com.cobblemon.mod.common.api.moves;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class MoveSet {
    private final Move[] moves = new Move[4];

    public List<Move> getMoves() {
        return Arrays.stream(moves).filter(Objects::nonNull).toList();
    }

    public void setMove(int slot, Move move) {
        moves[slot] = move;
    }
}

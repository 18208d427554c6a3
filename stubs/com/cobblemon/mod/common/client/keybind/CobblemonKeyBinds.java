// Stand-in for Cobblemon's key bindings: the send-out key.
package com.cobblemon.mod.common.client.keybind;

import com.cobblemon.mod.common.client.keybind.keybinds.PartySendBinding;

public final class CobblemonKeyBinds {
    public static final CobblemonKeyBinds INSTANCE = new CobblemonKeyBinds();

    private CobblemonKeyBinds() {
    }

    public PartySendBinding getSEND_OUT_POKEMON() {
        return PartySendBinding.INSTANCE;
    }
}

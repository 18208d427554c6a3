/*
 * Injects into Cobblemon's static factory for the player interaction wheel and, once the wheel is
 * built, hands its option list and the packet's target id to JumpClient.
 */
package net.garvedor.contest.mixin;

import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGUI;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGuiFactoryKt;
import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket;

import net.garvedor.contest.jump.client.JumpClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks onto Cobblemon's player interaction wheel factory so JumpClient can
 * add its option once the wheel has been built.
 */
@Mixin(value = InteractWheelGuiFactoryKt.class, remap = false)
public abstract class PlayerWheelMixin {

    /**
     * The injection runs at RETURN so the wheel already exists; remap is off so the method name is
     * matched exactly as written.
     */
    @Inject(method = "createPlayerInteractGui", at = @At("RETURN"), remap = false)
    private static void garvedor$addJump(PlayerInteractOptionsPacket packet,
                                         CallbackInfoReturnable<InteractWheelGUI> cir) {
        // The cast succeeds only if the returned GUI implements WheelOptionsAccess; otherwise it
        // throws ClassCastException.
        WheelOptionsAccess gui = (WheelOptionsAccess) cir.getReturnValue();
        JumpClient.addWheelOption(gui.garvedor$getOptions(), packet.getTargetId());
    }
}

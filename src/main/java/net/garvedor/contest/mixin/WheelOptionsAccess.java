package net.garvedor.contest.mixin;

import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGUI;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation;
import com.google.common.collect.Multimap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the wheel's option map so options can be added after it is built. */
@Mixin(value = InteractWheelGUI.class, remap = false)
public interface WheelOptionsAccess {
    @Accessor("options")
    Multimap<Orientation, InteractWheelOption> garvedor$getOptions();
}

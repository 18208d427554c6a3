/*
 * Mod entry point that wires up the jump minigame. It registers the server config file, the
 * rewards and the network payload handler on the mod bus. It then forwards game bus events to
 * JumpGameServer: command registration, the end of each server tick, player logout, server stop
 * and entities joining a level.
 */
package net.garvedor.contest;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.garvedor.contest.jump.JumpConfig;
import net.garvedor.contest.jump.JumpGameServer;
import net.garvedor.contest.jump.JumpNetwork;
import net.garvedor.contest.jump.JumpRewards;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod("garvedor_contest_ui")
public final class GarvedorContestMod {
    public GarvedorContestMod(IEventBus bus, ModContainer container) {
        // A SERVER config, which NeoForge loads per world, under the given file name.
        container.registerConfig(ModConfig.Type.SERVER, JumpConfig.SPEC, "garvedor-jump-server.toml");
        JumpRewards.register(bus);
        bus.addListener(JumpNetwork::register);
        NeoForge.EVENT_BUS.addListener(JumpGameServer::commands);
        // The Post phase runs after each server tick's own updates.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> JumpGameServer.tick(event.getServer()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            // Only server players are forwarded, identified by UUID.
            if (event.getEntity() instanceof ServerPlayer player) JumpGameServer.disconnected(player.getUUID());
        });
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> JumpGameServer.stop());
        NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent event) -> {
            // Only Pokémon entities on the logical server are passed to recover; client-side
            // copies are skipped.
            if (!event.getLevel().isClientSide() && event.getEntity() instanceof PokemonEntity entity) JumpGameServer.recover(entity);
        });
    }
}

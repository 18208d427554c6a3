/*
 * Client entry point that adds a Contest option to Cobblemon's Pokemon interaction wheel and
 * manages the single open contest session. Choosing the option only stores a Pokemon UUID in
 * pendingScreen. The next client tick then replaces any current session, opens ContestScreen and
 * sends "open". The send-out key switches between that screen and a minimized HUD banner drawn by
 * the render hook. Server replies enter through receive and reach only the current session.
 */
package net.garvedor.contest;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.cobblemon.mod.common.client.keybind.CobblemonKeyBinds;
import com.cobblemon.mod.common.client.keybind.keybinds.PartySendBinding;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import kotlin.Unit;

import net.garvedor.contest.jump.client.JumpClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(value = "garvedor_contest_ui", dist = Dist.CLIENT)
public final class GarvedorContestClient {
    public static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath("garvedor_contest_ui", "textures/gui/contest_icon.png");
    private static final Logger LOGGER = LoggerFactory.getLogger("GarvedorContestUI");
    /**
     * Written by the wheel callback and consumed, then cleared, by the next client tick.
     */
    private static UUID pendingScreen;
    private static ContestSession current;

    public GarvedorContestClient(IEventBus bus) {
        JumpClient.initialize();
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
        NeoForge.EVENT_BUS.addListener((InputEvent.Key event) -> {
            Minecraft client = Minecraft.getInstance();
            // The toggle is ignored when no session is live or a battle is running.
            if (current == null || current.state.closed || CobblemonClient.INSTANCE.getBattle() != null) return;
            // The toggle works only with no screen open or with the contest screen itself, so the
            // key typed in other menus is untouched.
            boolean gameplay = client.screen == null || client.screen instanceof ContestScreen;
            if (!gameplay) return;
            if (!CobblemonKeyBinds.INSTANCE.getSEND_OUT_POKEMON().matches(event.getKey(), event.getScanCode())) return;
            // Called for every matching key event, whether press, repeat or release, before the
            // release check.
            PartySendBinding.INSTANCE.actioned();
            // Toggle on key release.
            if (event.getAction() == GLFW.GLFW_RELEASE) { if (current.state.minimized) restore(); else minimize(); }
        });
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> {
            Minecraft client = Minecraft.getInstance();
            // The banner shows only while minimized, with no screen open and the HUD visible.
            if (current == null || !current.state.minimized || current.state.closed
                || client.screen != null || client.options.hideGui) return;
            String key = CobblemonKeyBinds.INSTANCE.getSEND_OUT_POKEMON().getTranslatedKeyMessage().getString();
            // With readyAt 1200 ms ahead, ceil(1.2) gives "2s"; once the time has passed, left
            // clamps to 0.
            long left = Math.max(0, current.state.readyAt - System.currentTimeMillis());
            // Order of precedence is error, then remaining cooldown, then Ready or Unavailable
            // from active.
            String status = current.state.failed ? "Error" : left > 0 ? ((int) Math.ceil(left / 1000.0)) + "s" : current.state.active ? "Ready" : "Unavailable";
            String label = current.state.name + " · Contest · " + status + " · " + key + " to open";
            GuiGraphics g = event.getGuiGraphics();
            // With a scaled width of 200, w = min(250, 184) = 184 and x = 8. The 18-pixel box sits
            // 8 pixels above the bottom edge, and the text is trimmed to w - 12 for 6 pixels of
            // padding on each side.
            int w = Math.min(250, client.getWindow().getGuiScaledWidth() - 16);
            int x = client.getWindow().getGuiScaledWidth() - w - 8;
            int y = client.getWindow().getGuiScaledHeight() - 26;
            g.fill(x, y, x + w, y + 18, 0xB51A2030);
            g.drawString(client.font, client.font.plainSubstrByWidth(label, w - 12), x + 6, y + 5, 0xFFFFD888, false);
        });
        // The wheel subscription is queued with enqueueWork during client setup.
        bus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(() -> {
            CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.subscribe(GarvedorContestClient::addContestOption);
            LOGGER.info("[Garvedor Contest UI] 0.10.1 Contest hook and Magikarp Jump controls registered.");
        }));
    }

    private static void addContestOption(PokemonInteractionGUICreationEvent event) {
        Minecraft client = Minecraft.getInstance();
        // With no world or player, the wheel gets no Contest option.
        if (client.level == null || client.player == null) return;
        ArrayList<WheelTargetResolver.Candidate> candidates = new ArrayList<>();
        // Every rendered Pokemon entity becomes a candidate, marked owned when its owner UUID
        // equals the local player's.
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity instanceof PokemonEntity pokemon) {
                candidates.add(new WheelTargetResolver.Candidate(entity.getUUID(), pokemon.getPokemon().getUuid(),
                    Objects.equals(pokemon.getOwnerUUID(), client.player.getUUID())));
            }
        }
        // The event's ID is matched against entity UUIDs, and the matching owned Pokemon's UUID
        // comes back. A wheel opened on another player's Pokemon resolves empty.
        Optional<UUID> resolved = WheelTargetResolver.resolve(event.getPokemonID(), candidates);
        if (resolved.isEmpty()) {
            LOGGER.info("[Garvedor Contest UI] Wheel target {} was not a loaded owned Pokemon entity; no option added.", event.getPokemonID());
            return;
        }
        UUID id = resolved.get();
        LOGGER.info("[Garvedor Contest UI] Adding Contest option: entity={} pokemon={}", event.getPokemonID(), id);
        // The action returns Unit.INSTANCE because Cobblemon expects a Kotlin function; opening is
        // deferred to tick.
        event.addFillingOption(new InteractWheelOption(ICON, null, true, "garvedor.contest.wheel", () -> null, () -> { pendingScreen = id; return Unit.INSTANCE; }));
    }

    private static void tick() {
        Minecraft client = Minecraft.getInstance();
        // The session ends when the world or player disappears or a battle starts.
        if (current != null && (client.level == null || client.player == null || CobblemonClient.INSTANCE.getBattle() != null)) closeContest();
        if (pendingScreen != null) {
            UUID id = pendingScreen;
            pendingScreen = null;
            // While Magikarp Jump is active, the pending request is dropped rather than kept for
            // later.
            if (JumpClient.isActive()) {
                if (client.player != null) client.player.displayClientMessage(Component.literal("Finish or cancel Magikarp Jump before opening Contest."), true);
            } else {
                // The old session sends its own close before being replaced.
                if (current != null) current.close();
                current = new ContestSession(id);
                // The screen opens before the "open" request, so it is shown while the first reply
                // is awaited.
                restore();
                current.request("open", "");
            }
        }
        if (current != null) current.tick();
    }

    public static void minimize() {
        if (current == null) return;
        current.state.minimized = true;
        // Another mod's screen is left open; only ContestScreen is dismissed.
        if (Minecraft.getInstance().screen instanceof ContestScreen) Minecraft.getInstance().setScreen(null);
    }

    private static void restore() {
        if (current == null) return;
        current.state.minimized = false;
        Minecraft.getInstance().setScreen(new ContestScreen(current));
    }

    public static void closeContest() {
        // After current is cleared, later server replies are dropped by receive.
        if (current != null) { current.close(); current = null; }
        if (Minecraft.getInstance().screen instanceof ContestScreen) Minecraft.getInstance().setScreen(null);
    }

    public static void receive(CompoundTag data) { if (current != null) current.receive(data); }
}

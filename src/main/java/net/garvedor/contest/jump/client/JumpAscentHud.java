/*
 * Client overlay that shows "ascent camera" cards for a nearby jump. receive() stores each network
 * snapshot as a Feed keyed by jump id, and a tick listener drops feeds when the level changes or
 * no update has arrived for 2500 ms. On each GUI render, the fresh feed nearest the player is
 * picked and its flight time is advanced locally. Each fish is drawn on its own card once it has
 * climbed past its view height, with sky, clouds, stars, a planet arc, an apex emblem and an
 * animated model. drawCard sets the clipTop and clipBottom fields, and circle reads them.
 */
package net.garvedor.contest.jump.client;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.garvedor.contest.jump.JumpNetwork;
import net.garvedor.contest.jump.JumpRules;
import net.garvedor.contest.jump.JumpVisuals;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaternionf;
import org.slf4j.LoggerFactory;

public final class JumpAscentHud {
    /**
     * Insertion order lets receive() evict the id added first; updating an existing id keeps its
     * position.
     */
    private static final Map<UUID, Feed> FEEDS = new LinkedHashMap<>();
    /**
     * Held only for identity comparison with the client level to detect a world change.
     */
    private static Object level;
    /**
     * These mirror the current card's scissor rows so circle() skips rows that would be clipped
     * anyway.
     */
    private static int clipTop, clipBottom;

    private static long time() {
        // Monotonic milliseconds, so the age checks are unaffected by changes to the wall clock.
        return System.nanoTime() / 1_000_000L;
    }

    private JumpAscentHud() {}

    /**
     * Arrays are indexed by the fish's position in the "fish" list (0 or 1). visible latches once
     * set, failed turns off model drawing for this feed, and clips stores the last clip started so
     * animations are not restarted every frame.
     */
    private static final class Feed {
        CompoundTag data;
        long receivedAt;
        final FloatingState[] poses = { new FloatingState(), new FloatingState() };
        final RenderablePokemon[] models = new RenderablePokemon[2];
        final boolean[] visible = new boolean[2];
        boolean failed;
        final String[] clips = new String[2];
    }

    public static void initialize() {
        // Wires the network receiver plus one tick and one GUI render listener.
        JumpNetwork.ascentReceiver = JumpAscentHud::receive;
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            Minecraft mc = Minecraft.getInstance();
            if (level != mc.level) {
                FEEDS.clear();
                level = mc.level;
            }
            // Same 2500 ms staleness limit that render() applies between ticks.
            FEEDS.values().removeIf(feed -> time() - feed.receivedAt > 2500);
        });
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> render(event.getGuiGraphics()));
    }

    private static void receive(CompoundTag data) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level or an id there is nothing to key or place the feed by.
        if (mc.level == null || !data.hasUUID("id"))
            return;
        if (level != mc.level) {
            FEEDS.clear();
            level = mc.level;
        }
        UUID id = data.getUUID("id");
        // Cancellation is handled before the dimension check, so it removes the feed whatever
        // dimension it names.
        if (data.getString("phase").equals("CANCELLED")) {
            FEEDS.remove(id);
            return;
        }
        if (!data.getString("dimension").equals(mc.level.dimension().location().toString()))
            return;
        ListTag list = data.getList("fish", Tag.TAG_COMPOUND);
        // Feed arrays hold two slots, so lists outside 1–2 fish are ignored.
        if (list.size() < 1 || list.size() > 2)
            return;
        Feed feed = FEEDS.computeIfAbsent(id, ignored -> new Feed());
        // The copy keeps the stored snapshot independent of the received tag.
        feed.data = data.copy();
        feed.receivedAt = time();
        for (int i = 0; i < list.size(); i++) {
            // A model is built only from the first packet carrying this slot, and later aspect
            // changes do not rebuild it.
            if (feed.models[i] == null) {
                HashSet<String> aspects = new HashSet<>();
                ListTag aspectTags = list.getCompound(i).getList("aspects", Tag.TAG_STRING);
                for (int j = 0;j < aspectTags.size(); j++)
                    aspects.add(aspectTags.getString(j));
                Species species = PokemonSpecies.getByName("magikarp");
                // If the species is missing, the slot stays null and drawCard skips the model.
                if (species != null)
                    feed.models[i] = new RenderablePokemon(species, aspects, ItemStack.EMPTY);
            }
        }
        // Beyond 8 feeds, the earliest-inserted ids are dropped.
        while (FEEDS.size() > 8)
            FEEDS.remove(FEEDS.keySet().iterator().next());
    }

    private static void render(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn with the GUI hidden or over any screen other than JumpScreen.
        if (mc.player == null || mc.level == null || mc.options.hideGui || (mc.screen != null && !(mc.screen instanceof JumpScreen)))
            return;
        Feed best = null;
        double distance = Double.POSITIVE_INFINITY;
        for (Feed feed : FEEDS.values()) {
            // Checked again because feeds can age past the limit between tick cleanups.
            if (time() - feed.receivedAt > 2500)
                continue;
            // Squared distance suffices for picking the nearest.
            double d = mc.player.distanceToSqr(feed.data.getDouble("x"), feed.data.getDouble("y"), feed.data.getDouble("z"));
            if (d < distance) {
                best = feed;
                distance = d;
            }
        }
        if (best == null)
            return;
        CompoundTag data = best.data;
        ListTag fish = data.getList("fish", Tag.TAG_COMPOUND);
        // While flying, advance the last synced flight time locally.
        boolean flying = data.getString("phase").equals("FLIGHT");
        // For example, flightElapsed 1000 synced 300 ms ago gives 1300; outside the FLIGHT phase,
        // the synced value is used unchanged.
        long elapsed = data.getLong("flightElapsed") + (flying ? time() - best.receivedAt : 0);
        double progress = JumpRules.flightProgress(elapsed, data.getInt("flightMs"), data.getInt("holdMs"));
        int count = 0;
        for (int i = 0; i < fish.size(); i++) {
            double altitude = JumpRules.flightHeight(fish.getCompound(i).getDouble("peak"), progress);
            // Visibility latches: a fish that rose past its view height keeps its card during
            // descent until the feed is removed.
            if (altitude >= fish.getCompound(i).getDouble("viewHeight"))
                best.visible[i] = true;
            if (best.visible[i])
                count++;
        }
        if (count == 0)
            return;
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        // Width divides by at least 2, so a lone card is as wide as one of a pair; a 427-wide
        // screen gives min(190, 201) = 190. Height stays within 112–154, so 240 tall gives 150.
        int w = Math.min(190, (sw - 24) / Math.max(2, count)), h = Math.min(154, Math.max(112, sh - 90));
        int x = 8;
        for (int i = 0; i < fish.size(); i++) {
            if (!best.visible[i])
                continue;
            drawCard(g, best, i, fish.getCompound(i), x, 8, w, h, elapsed, progress, flying);
            // Cards sit side by side with a 6 px gap.
            x += w + 6;
        }
    }

    private static void drawCard(GuiGraphics g, Feed feed, int index, CompoundTag fish, int x, int y, int w, int h, long elapsed, double progress, boolean flying) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        double peak = fish.getDouble("peak"), altitude = JumpRules.flightHeight(peak, progress);
        boolean perfect = fish.getBoolean("perfect");
        boolean sun = feed.data.getBoolean("sunny");
        // Space fraction is 0 up to 256 blocks and 1 from 1024, so 640 gives 0.5.
        double space = Math.clamp((altitude - 256) / (JumpRules.SPACE_HEIGHT - 256), 0, 1);
        // The apex only shows during the hold, where flightProgress returns exactly 0.5.
        boolean apex = flying && perfect && progress == .5;
        int accent = perfect ? (sun ? 0xFFFFD86A : 0xFFB8CEFF) : 0xFF76E6EF;
        // Both sky gradient ends blend toward dark space colours as space rises.
        int top = blend(sun ? 0xFF3C8BC2 : 0xFF14274B, 0xFF060914, space), bottom = blend(sun ? 0xFFA3D6EE : 0xFF384D78, 0xFF14223B, space);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xE80B1320);
        g.fillGradient(x, y, x + w, y + h, top, bottom);
        g.fill(x, y, x + w, y + 2, accent);
        // The scissor keeps scenery inside the card below the 2 px accent bar.
        g.enableScissor(x, y + 2, x + w, y + h - 2);
        clipTop = y + 2;
        clipBottom = y + h - 2;
        // Clouds fade out and stop at 0.85 space; their offset grows with altitude so they scroll
        // past during the climb.
        if (space < .85)
            for (int i = 0; i < 5; i++) {
                int cy = y + 28 + (int) ((i * 37 + altitude * .11) % (h + 25)), cx = x + 8 + i * 43 % Math.max(1, w - 52);
                // Alpha is 95 × (1 − space) in the top byte.
                int color = ((int) (95 * (1 - space)) << 24) | 0xE6F3FF;
                g.fill(cx, cy, cx + 34, cy + 5, color);
                g.fill(cx + 7, cy - 3, cx + 25, cy + 7, color);
            }
        if (space > 0) {
            for (int i = 0; i < 38; i++) {
                int sx = x + 5 + (i * 73 + 17) % (w - 10), sy = y + 20 + (i * 47 + 11) % (h - 40);
                // Stars flicker over time; at full space, alpha ranges from 40 to 220.
                int a = (int) (space * (130 + 90 * Math.sin(i + elapsed / 500.0)));
                g.fill(sx, sy, sx + (i % 7 == 0 ? 2 : 1), sy + 1, (a << 24) | 0xE1EEFF);
            }
            // The circle's centre lies far below the card with radius 2w, so only a shallow planet
            // arc shows at the bottom.
            int r = w * 2, cy = y + h + r - 18;
            circle(g, x + w / 2, cy, r, ((int) (space * 255) << 24) | 0x71CBE5);
            circle(g, x + w / 2, cy + 5, r, ((int) (space * 255) << 24) | 0x144A78);
        }
        int centerX = x + w / 2, centerY = y + h / 2 + 2;
        if (apex) {
            if (sun) {
                for (int i = 0; i < 12; i++) {
                    double a = i * Math.PI / 6 + elapsed / 7000.0;
                    int rx = centerX + (int) (Math.cos(a) * 38), ry = centerY + (int) (Math.sin(a) * 38);
                    g.fill(rx - 2, ry - 2, rx + 3, ry + 3, 0xFFFFB84E);
                }
                circle(g, centerX, centerY, 32, 0xFFFFB13D);
                circle(g, centerX - 1, centerY - 1, 28, 0xFFFFE4A0);
            } else {
                circle(g, centerX, centerY, 32, 0xFFC4DAFF);
                circle(g, centerX - 1, centerY - 1, 29, 0xFFEAF2FF);
                circle(g, centerX - 14, centerY - 11, 7, 0xFFD0DDF0);
                circle(g, centerX + 14, centerY + 12, 9, 0xFFD0DDF0);
                circle(g, centerX + 12, centerY - 15, 4, 0xFFD0DDF0);
            }
        }
        if (flying && progress != .5)
            for (int i = 0; i < 7; i++) {
                int sx = centerX - 48 + i * 16, sy = centerY + 14 + i % 3 * 9;
                // Streaks extend downward while ascending and upward while descending.
                int direction = progress < .5 ? 1 : -1;
                g.fill(sx, sy, sx + 1, sy + direction * (8 + i % 4), 0x70E5F7FF);
            }
        if (feed.models[index] != null && !feed.failed) {
            // Flushing before and after separates the batched GUI fills from the model render.
            g.flush();
            PoseStack pose = g.pose();
            pose.pushPose();
            try {
                // Model scale follows card width but is capped at 42.
                float scale = (float) Math.min(42, w * .24);
                pose.translate(centerX, JumpVisuals.originY(centerY, scale), 120);
                FloatingState state = feed.poses[index];
                state.setCurrentAspects(feed.models[index].getAspects());
                // The poser is loaded and posed only the first time this slot's state is drawn.
                if (state.getCurrentModel() == null) {
                    state.setCurrentModel(VaryingModelRepository.INSTANCE.getPoser(
                            feed.models[index].getSpecies().getResourceIdentifier(), state));
                    state.setPoseToFirstSuitable(PoseType.SWIM);
                }
                // Age counts 50 ms steps, and the remainder supplies the partial-tick fraction
                // below.
                state.updateAge((int) (elapsed / 50));
                String clip = JumpVisuals.clip(progress, feed.data.getInt("flightMs"));
                // Animations restart only when the clip changes, so each clip plays through.
                if (!clip.equals(feed.clips[index])) {
                    state.getActiveAnimations().clear();
                    state.getQuirks().clear();
                    state.addFirstAnimation(Collections.singleton(
                            "q.bedrock_primary('garvedor_magikarp_jump', '" + clip + "')"));
                    feed.clips[index] = clip;
                }
                // At the apex, the model is tinted almost black as a silhouette over the emblem.
                float tint = apex ? .015f : 1;
                PokemonGuiUtilsKt.drawProfilePokemon(feed.models[index], pose,
                        new Quaternionf().rotationY(-.85f), PoseType.SWIM, state,
                        (elapsed % 50) / 50f, scale, false, false,
                        tint, tint, tint, 1, 0, 0);
            } catch (RuntimeException error) {
                // After one failure, this feed draws no model on later frames, so the error is
                // logged once per feed.
                feed.failed = true;
                LoggerFactory.getLogger("GarvedorMagikarpJump")
                        .error("Ascent model preview failed", error);
            } finally {
                pose.popPose();
                g.flush();
            }
        }
        // Text is drawn after the scissor is removed.
        g.disableScissor();
        // The apex title takes precedence, then full space, then the descent or ascent wording.
        String heading = apex ? (sun ? "SOLAR DRAGON" : "LUNAR DRAGON")
                : (space >= .99 ? "INTO SPACE" : progress > .5 ? "RETURNING TO EARTH" : "OUT OF GROUND VIEW");
        g.drawString(font, font.plainSubstrByWidth(heading, w - 12), x + 6, y + 7, apex ? accent : 0xFFF1F8FF, true);
        g.drawString(font, font.plainSubstrByWidth(fish.getString("owner") + " · " + fish.getString("name"), w - 12), x + 6, y + 20, 0xFFE1EDFA, true);
        // Shows live altitude while flying and the final peak afterwards.
        String height = String.format(Locale.ROOT, "%,.1f blocks", flying ? altitude : peak);
        g.drawString(font, height, x + 6, y + h - 25, 0xFFF4FBFF, true);
        // Preview runs always show the no-rewards footer, even at the apex.
        String footer = feed.data.getBoolean("preview") ? "SOLO TEST · NO REWARDS" : apex ? "PERFECT JUMP · 100%" : flying ? "Ascent camera · live" : "Jump complete";
        g.drawString(font, font.plainSubstrByWidth(footer, w - 12), x + 6, y + h - 13, accent, true);
    }

    private static void circle(GuiGraphics g, int cx, int cy, int radius, int color) {
        // Rows are limited to the stored clip range, so a radius-380 planet arc issues fills only
        // for rows inside the card.
        for (int dy = Math.max(-radius, clipTop - cy); dy <= Math.min(radius, clipBottom - cy); dy++) {
            // Each row's half-width comes from Pythagoras: radius 10 at dy 6 gives 8.
            int dx = (int) Math.sqrt(Math.max(0.0, (double) radius * radius - (double) dy * dy));
            g.fill(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, color);
        }
    }

    private static int blend(int first, int second, double amount) {
        // Each channel is interpolated linearly, with amount 0 giving first and 1 giving second;
        // the result is always opaque.
        int red = (int) ((first >> 16 & 255) * (1 - amount) + (second >> 16 & 255) * amount);
        int green = (int) ((first >> 8 & 255) * (1 - amount) + (second >> 8 & 255) * amount);
        int blue = (int) ((first & 255) * (1 - amount) + (second & 255) * amount);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

}

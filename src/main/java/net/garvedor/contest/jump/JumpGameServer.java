/*
 * Runs a two-player jump contest, plus an operator-only solo preview, entirely on the server,
 * keyed by player UUID. A challenge creates a Game in the invited state; acceptance places both
 * party Pokemon on two parallel lanes, and each tick then re-checks eligibility, advances the
 * JumpRound, moves the entities and sends per-player state and area-wide flight data. Every exit
 * path, whether result, decline, disconnect, error or server stop, ends in cancel or cleanup plus
 * remove, which restore the entities and drop the game from the shared maps. A copy of each
 * entity's pre-game state is stored on the entity so that recover/tick can undo an interrupted
 * session later.
 */
package net.garvedor.contest.jump;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Server-side Magikarp Jump game loop. */
public final class JumpGameServer {
    private static final Logger LOG = LoggerFactory.getLogger("GarvedorMagikarpJump");
    /**
     * Both participants map to the same Game; remove(key, value) below relies on this to drop only
     * entries that still point at the game being ended.
     */
    private static final Map<UUID, Game> BY_PLAYER = new HashMap<>();
    /**
     * Insertion-ordered, so tick processes games in creation order; tick and stop iterate over a
     * copy because cancel removes entries mid-loop.
     */
    private static final Set<Game> GAMES = new LinkedHashSet<>();
    /**
     * Last challenge time per challenger, used for the 5 second cooldown in challenge; cleared on
     * disconnect and server stop.
     */
    private static final Map<UUID, Long> LAST_INVITE = new HashMap<>();
    /**
     * Entities found carrying the restore tag; they are queued here and drained at the start of
     * the next tick rather than handled when reported.
     */
    private static final Queue<PokemonEntity> RECOVERY = new ArrayDeque<>();
    /**
     * Persistent-data key under which StageFish stores the entity's pre-game position and flags.
     */
    private static final String RESTORE = "garvedor_jump_restore";

    /** Monotonic clock in milliseconds. */
    private static long now() {
        // Derived from nanoTime, so values are only meaningful as differences between calls and
        // are unaffected by wall-clock changes.
        return System.nanoTime() / 1000000L;
    }

    private JumpGameServer() {}

    /**
     * One contest or preview; index 0 is the first (challenging or previewing) player and index 1
     * the second, matching JumpRound's indices.
     */
    private static final class Game {
        final JumpRound round;
        final UUID[] pokemonIds;
        final String[] names;
        /**
         * Filled only on accept (both slots) or in previewCommand (slot 0 only); null while the
         * game is still an invitation.
         */
        final StageFish[] stage = new StageFish[2];
        /**
         * Null until the lanes are set up; tick, applyPhase and broadcast use this to skip world
         * work for pending invitations.
         */
        ServerLevel level;
        Vec3 center;
        long syncedAt;
        /**
         * Starts at -1 so the first tick always sees a revision mismatch and syncs immediately.
         */
        int syncedRevision = -1;
        /**
         * Last phase applyPhase handled, so its animations, particles and rewards run once per
         * phase change.
         */
        JumpRound.Phase applied;
        /**
         * Players who received the last area broadcast; anyone who drops out of range later gets a
         * cancellation packet.
         */
        final Set<UUID> viewers = new HashSet<>();
        long broadcastAt;
        JumpRound.Phase broadcastPhase;
        boolean sunny;
        /**
         * Set before each award attempt, so a reward is tried at most once per player even if
         * delivery throws.
         */
        final boolean[] rewardsDelivered = new boolean[2];
        /**
         * Null means applyPhase takes sun from the world's day time; true or false forces day or
         * night for the preview.
         */
        Boolean previewSun;
        Game(ServerPlayer first, ServerPlayer second, Pokemon f0, Pokemon f1, long now) {
            round = new JumpRound(first.getUUID(), second.getUUID(), now);
            pokemonIds = new UUID[]{f0.getUuid(), f1.getUuid()};
            names = new String[]{first.getScoreboardName(), second.getScoreboardName()};
        }
        Game(ServerPlayer player, Pokemon pokemon, long now, Boolean day) {
            // The preview round is built perfect at the configured size ceiling, so StageFish uses
            // its stored fish instead of measuring the real entity.
            round = JumpRound.perfectPreview(player.getUUID(), JumpConfig.SIZE_CEILING.get(), now);
            pokemonIds = new UUID[]{pokemon.getUuid(), null};
            names = new String[]{player.getScoreboardName(), "Solo preview"};
            previewSun = day;
        }
    }

    /**
     * Throws with a player-facing message on the first failed check. Passing the UUID recorded at
     * challenge time makes later calls reject a swapped slot-1 Pokemon; passing null skips that
     * check.
     */
    private static Pokemon eligible(ServerPlayer player, UUID expected) {
        if (!player.isAlive() || player.isSpectator()) {
            throw new IllegalStateException(player.getScoreboardName() + " must be alive and outside spectator mode.");
        }
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            throw new IllegalStateException(player.getScoreboardName() + " must finish their battle first.");
        }
        // Only party slot 0 is considered; an empty slot yields null and fails the species check
        // below.
        Pokemon pokemon = Cobblemon.INSTANCE.getStorage().getParty(player).get(0);
        if (pokemon == null || !pokemon.getSpecies().getName().equalsIgnoreCase("magikarp")) {
            throw new IllegalStateException(player.getScoreboardName() + " needs a Magikarp in party slot 1.");
        }
        if (expected != null && !pokemon.getUuid().equals(expected)) {
            throw new IllegalStateException("A player changed their first party Pokemon.");
        }
        if (pokemon.isFainted()) {
            throw new IllegalStateException(player.getScoreboardName() + "'s Magikarp must be healthy enough to perform.");
        }
        // Requires a move whose template name is exactly "bounce" anywhere in the move set.
        if (pokemon.getMoveSet().getMoves().stream().noneMatch(move -> move.getTemplate().getName().equals("bounce"))) {
            throw new IllegalStateException(player.getScoreboardName() + "'s first Magikarp must have Bounce equipped.");
        }
        return pokemon;
    }

    /**
     * Checks the entity only when one exists, so a Pokemon still in the party passes the entity
     * checks; a tethered Pokemon is always rejected.
     */
    private static void available(Pokemon pokemon) {
        PokemonEntity entity = pokemon.getEntity();
        if (entity != null && (entity.isBusy() || entity.isBattling() || entity.isPassenger() || entity.isVehicle())) {
            throw new IllegalStateException("Wait until both Magikarp are unmounted and outside busy actions.");
        }
        if (pokemon.getTetheringId() != null) {
            throw new IllegalStateException("Remove Magikarp from its pasture before playing.");
        }
    }

    private static JumpRules.Fish snapshot(Pokemon pokemon, PokemonEntity entity) {
        // Combines the Pokemon's own scale modifier with the live entity's scale attribute, which
        // is why a spawned entity is required here; the inspect command substitutes 1.0 when none
        // exists.
        double spawnScale = pokemon.getScaleModifier() * entity.getAttributeValue(Attributes.SCALE);
        double ratio = pokemon.getForm().getHeight() / 9.0 * spawnScale;
        JumpRules.Build build = JumpBuild.build(pokemon);
        // A true floatStone flag on the build halves the estimated weight.
        double weight = JumpRules.estimatedWeight(pokemon.getForm().getWeight() / 10.0, spawnScale) * (build.floatStone() ? 0.5 : 1.0);
        return new JumpRules.Fish(pokemon.getMaxHealth(), pokemon.getAttack(), pokemon.getSpecialAttack(), pokemon.getSpeed(), pokemon.getDefence(), pokemon.getSpecialDefence(), ratio, weight, JumpConfig.SIZE_CEILING.get(), build);
    }

    /**
     * Entry point for client requests and command wrappers. Requests other than CHALLENGE are
     * ignored unless they carry the id of the sender's current round, which drops stale packets
     * from a previous game.
     */
    public static void handle(ServerPlayer player, JumpNetwork.Request request) {
        try {
            if (request.action() == JumpNetwork.Action.CHALLENGE) {
                challenge(player, request.id());
                return;
            }
            Game game = BY_PLAYER.get(player.getUUID());
            if (game == null || !game.round.id.equals(request.id())) {
                return;
            }
            switch (request.action()) {
                case ACCEPT -> accept(player, game);
                case DECLINE -> {
                    // Only the invited second player can decline, and only while the round is
                    // still INVITED; anything else is silently ignored.
                    if (game.round.phase() == JumpRound.Phase.INVITED && game.round.second.equals(player.getUUID())) {
                        cancel(game, player.getScoreboardName() + " declined the challenge.");
                    }
                }
                case CANCEL -> cancel(game, player.getScoreboardName() + " closed the game.");
                case LOCK -> {
                    boolean accepted = game.round.lock(player.getUUID(), request.elapsedMs(), now(), player.connection.latency());
                    // Warns only when the lock was refused and the player is still unlocked in a
                    // live round, so repeat presses after a successful lock or after the round
                    // ended stay quiet.
                    if (!accepted && !game.round.locked(game.round.index(player.getUUID())) && !game.round.terminal()) {
                        message(player, "The timing input was outside the current meter window. Try again.");
                    }
                    // applyPhase and sync run immediately so a lock that moves the round on is
                    // visible without waiting for the next tick.
                    applyPhase(game);
                    sync(game, player.getServer());
                }
                case SYNC -> syncOne(game, player, now());
            }
        } catch (IllegalStateException | IllegalArgumentException exception) {
            message(player, exception.getMessage());
            Game game = BY_PLAYER.get(player.getUUID());
            // Validation errors cancel a running game but leave an invitation open, so a failed
            // accept, such as the players standing too far apart, can be retried before the 30
            // second expiry.
            if (game != null && request.action() != JumpNetwork.Action.CHALLENGE && game.round.phase() != JumpRound.Phase.INVITED) {
                cancel(game, exception.getMessage());
            }
        } catch (Exception exception) {
            LOG.error("Magikarp Jump request failed for {}", player.getScoreboardName(), exception);
            Game game = BY_PLAYER.get(player.getUUID());
            // Any unexpected exception ends the game whatever its phase, unlike the validation
            // branch above.
            if (game != null) {
                cancel(game, "The jump stopped because of a server error.");
            }
            message(player, "Magikarp Jump stopped. Details are in logs/latest.log under GarvedorMagikarpJump.");
        }
    }

    private static void challenge(ServerPlayer first, UUID targetId) {
        MinecraftServer server = first.getServer();
        ServerPlayer second = server.getPlayerList().getPlayer(targetId);
        // Rejects an offline target and self-challenges; comparing the instances works because the
        // player list returns the same object for the same player.
        if (second == null || second == first) {
            throw new IllegalStateException("Choose another online player.");
        }
        // Compares squared distance against 144 to avoid a square root; players 12 blocks apart
        // still pass.
        if (first.serverLevel() != second.serverLevel() || first.distanceToSqr(second) > 12.0 * 12.0) {
            throw new IllegalStateException("Stand within 12 blocks of the other player in the same dimension.");
        }
        if (BY_PLAYER.containsKey(first.getUUID()) || BY_PLAYER.containsKey(second.getUUID())) {
            throw new IllegalStateException("One of these players already has a Magikarp Jump challenge or game open.");
        }
        long now = now();
        // With no earlier invite the default makes the difference exactly 5000, which is not below
        // the limit, so a first challenge passes. Last invite at 10000 and now 13000 gives 3000
        // and throws.
        if (now - LAST_INVITE.getOrDefault(first.getUUID(), now - 5_000L) < 5_000L) {
            throw new IllegalStateException("Wait a few seconds before sending another challenge.");
        }
        // Both Pokemon are validated before any state changes, so a failure here leaves the maps
        // untouched.
        Pokemon f0 = eligible(first, null);
        Pokemon f1 = eligible(second, null);
        available(f0);
        available(f1);
        if (f0.getUuid().equals(f1.getUuid())) {
            throw new IllegalStateException("Each player needs their own Magikarp.");
        }
        Game game = new Game(first, second, f0, f1, now);
        GAMES.add(game);
        // Both players are registered before anyone is messaged, so later requests from either
        // side find the game.
        BY_PLAYER.put(first.getUUID(), game);
        BY_PLAYER.put(second.getUUID(), game);
        // The cooldown is recorded only after a successful challenge; rejected attempts do not
        // restart it.
        LAST_INVITE.put(first.getUUID(), now);
        message(first, "Challenged " + second.getScoreboardName() + " to Magikarp Jump. Waiting for acceptance.");
        message(second, first.getScoreboardName() + " challenged you to Magikarp Jump. Use the invitation panel or /magikarpjump accept.");
        sync(game, server);
    }

    private static void accept(ServerPlayer second, Game game) {
        if (!game.round.second.equals(second.getUUID()) || game.round.phase() != JumpRound.Phase.INVITED) {
            return;
        }
        // Invitations expire 30 seconds after creation; the check runs only when someone tries to
        // accept, while syncOne shows the countdown.
        if (now() - game.round.invitedAt >= 30_000L) {
            cancel(game, "The challenge expired.");
            return;
        }
        MinecraftServer server = second.getServer();
        ServerPlayer first = server.getPlayerList().getPlayer(game.round.first);
        ServerPlayer actualSecond = server.getPlayerList().getPlayer(game.round.second);
        if (first == null || actualSecond == null) {
            cancel(game, "A player disconnected.");
            return;
        }
        // This throw happens before the try below, so the game is not cancelled here; handle's
        // validation branch leaves the invitation open.
        if (first.serverLevel() != actualSecond.serverLevel() || first.distanceToSqr(actualSecond) > 12.0 * 12.0) {
            throw new IllegalStateException("Both players must still be within 12 blocks when accepting.");
        }
        // Passing the UUIDs recorded at challenge time rejects a Pokemon that was swapped into
        // slot 1 after the invite.
        Pokemon f0 = eligible(first, game.pokemonIds[0]);
        Pokemon f1 = eligible(actualSecond, game.pokemonIds[1]);
        available(f0);
        available(f1);
        game.level = first.serverLevel();
        // The lanes are centred on the midpoint between the players.
        game.center = first.position().add(actualSecond.position()).scale(0.5D);
        // Flat vector from the first to the second player; if they stand almost on the same spot
        // it falls back to the x axis so normalize never gets a zero vector.
        Vec3 axis = actualSecond.position().subtract(first.position()).multiply(1.0D, 0.0D, 1.0D);
        if (axis.lengthSqr() < 0.01D) {
            axis = new Vec3(1.0D, 0.0D, 0.0D);
        }
        axis = axis.normalize();
        // Rotating the axis 90 degrees gives the lane offset. Players at (0,64,0) and (6,64,8)
        // give axis (0.6,0,0.8), side (-0.8,0,0.6) and lane 0 about 1.44 blocks toward -x and 1.08
        // toward +z from the centre (3,64,4).
        Vec3 side = new Vec3(-axis.z, 0.0D, axis.x);
        try {
            Vec3 stage0 = findGround(game.level, game.center.add(side.scale(1.8D)));
            Vec3 stage1 = findGround(game.level, game.center.add(side.scale(-1.8D)));
            // Lanes whose ground levels differ by more than 0.1 blocks are refused, so both fish
            // jump from the same height.
            if (Math.abs(stage0.y - stage1.y) > 0.1D) {
                throw new IllegalStateException("Both jumping lanes need to start on the same level. Move to flat ground.");
            }
            game.stage[0] = new StageFish(game, f0, stage0, first.getYRot());
            // Both fish face the first player's yaw so they line up the same way.
            game.stage[1] = new StageFish(game, f1, stage1, first.getYRot());
            for (StageFish fish : game.stage) {
                fish.checkColumn();
            }
            // Runs after each column is checked on its own; overlapping columns would put one
            // fish's body in the other's path.
            if (game.stage[0].column().intersects(game.stage[1].column())) {
                throw new IllegalStateException("These Magikarp need more room between their jumping lanes.");
            }
            // Measurements are taken from the spawned entities only now, because snapshot needs
            // the live scale attribute.
            if (!game.round.accept(second.getUUID(), game.stage[0].measurements, game.stage[1].measurements, now())) {
                throw new IllegalStateException("This challenge can no longer be accepted.");
            }
            for (StageFish fish : game.stage) {
                fish.move(0.0D);
            }
            sync(game, server);
        } catch (Exception exception) {
            // Cancelling restores any entity already set up, then the exception is rethrown so
            // handle reports it to the player; handle finds no game afterwards and does not cancel
            // twice.
            cancel(game, exception.getMessage() == null ? "Could not prepare the jumping lanes." : exception.getMessage());
            throw exception;
        }
    }

    /**
     * Searches the four blocks below the floored y for a top face sturdy enough to stand on with
     * no fluid above it. An estimate at y 64.3 checks blocks 63 down to 60 and, if 63 qualifies,
     * returns y 64.02, slightly above the surface.
     */
    private static Vec3 findGround(ServerLevel level, Vec3 approximate) {
        int x = (int) Math.floor(approximate.x);
        int z = (int) Math.floor(approximate.z);
        int start = (int) Math.floor(approximate.y);
        for (int y = start - 1; y >= start - 4; y--) {
            BlockPos support = new BlockPos(x, y, z);
            if (level.getBlockState(support).isFaceSturdy(level, support, Direction.UP)
                    && level.getFluidState(support.above()).isEmpty()) {
                return new Vec3(approximate.x, y + 1.02D, approximate.z);
            }
        }
        // Reached when none of the four blocks qualify, which also covers a drop of more than four
        // blocks.
        throw new IllegalStateException("Use a flat, dry open area with solid ground for both jumping lanes.");
    }

    public static void tick(MinecraftServer server) {
        // Recovery runs before any game updates; a failure on one entity is logged and the rest of
        // the queue is still processed.
        while (!RECOVERY.isEmpty()) {
            PokemonEntity recoveredEntity = RECOVERY.remove();
            try {
                recoverNow(recoveredEntity);
            } catch (Exception exception) {
                LOG.error("Could not recover an interrupted Magikarp Jump entity", exception);
            }
        }
        long now = now();
        for (Game game : List.copyOf(GAMES)) {
            try {
                ServerPlayer first = server.getPlayerList().getPlayer(game.round.first);
                ServerPlayer second = server.getPlayerList().getPlayer(game.round.second);
                // A preview has no second player, so only the first player's absence cancels it.
                if (first == null || !game.round.isPreview() && second == null) {
                    cancel(game, "A player disconnected.");
                    continue;
                }
                if (!game.round.terminal()) {
                    // Eligibility is re-checked every tick until the round ends, so changing the
                    // party, starting a battle or dying mid-game throws and cancels.
                    eligible(first, game.pokemonIds[0]);
                    if (!game.round.isPreview()) {
                        eligible(second, game.pokemonIds[1]);
                    }
                    // Reads as: the two players are in different dimensions, or, once lanes exist,
                    // the first player left the lane dimension or either player is more than 48
                    // blocks from the centre.
                    if (second != null && first.serverLevel() != second.serverLevel() || game.level != null && (first.serverLevel() != game.level || first.distanceToSqr(game.center) > 48.0 * 48.0 || second != null && second.distanceToSqr(game.center) > 48.0 * 48.0)) {
                        throw new IllegalStateException("A player left the jumping area.");
                    }
                    if (game.level != null) {
                        for (StageFish fish : game.stage) {
                            // Slot 1 stays empty in previews; a null stage fish in a real game
                            // means setup went wrong and is treated as unavailable.
                            if (fish == null && game.round.isPreview()) {
                                continue;
                            }
                            // The last test catches a recalled or re-sent Pokemon whose current
                            // entity is no longer the one on the lane.
                            if (fish == null || fish.entity.isRemoved() || !fish.entity.isAlive() || fish.pokemon.getEntity() != fish.entity) {
                                throw new IllegalStateException("A Magikarp was recalled or became unavailable.");
                            }
                            if (fish.entity.isBattling() || fish.entity.isPassenger() || fish.entity.isVehicle()) {
                                throw new IllegalStateException("A Magikarp entered another activity.");
                            }
                        }
                    }
                }
                game.round.tick(now);
                // applyPhase runs right after the round may have changed phase, so phase effects
                // happen in the same tick as the transition.
                applyPhase(game);
                if (game.round.phase() == JumpRound.Phase.FLIGHT) {
                    double progress = game.round.flightProgress(now);
                    for (int i = 0; i < 2; i++) {
                        if (game.stage[i] != null) {
                            StageFish fish = game.stage[i];
                            // The clip depends on flight progress and is sent only when it
                            // changes, so animation packets are not resent every tick.
                            String clip = JumpVisuals.clip(progress, game.round.flightMs());
                            if (!clip.equals(fish.flightClip)) {
                                play(game.level, fish.entity, clip);
                                fish.flightClip = clip;
                            }
                            // Height comes from the round's peak for this fish scaled by progress;
                            // move then caps it at the view ceiling.
                            fish.move(JumpRules.flightHeight(game.round.height(i), progress));
                        }
                    }
                } else if (game.level != null && !game.round.terminal()) {
                    // Outside flight, live games pin both fish to the lane base each tick, which
                    // also re-checks the lane for obstacles.
                    for (StageFish fish : game.stage) {
                        if (fish != null) {
                            fish.move(0.0D);
                        }
                    }
                }
                // Player state is resent at least every 500 ms and at once whenever the round
                // revision changes.
                if (now - game.syncedAt >= 500L || game.round.revision() != game.syncedRevision) {
                    sync(game, server);
                }
                // Relies on the Phase enum order: area broadcasts start at FLIGHT and run every
                // 100 ms or on a phase change.
                if (game.round.phase().ordinal() >= JumpRound.Phase.FLIGHT.ordinal()
                        && (now - game.broadcastAt >= 100L || game.broadcastPhase != game.round.phase())) {
                    broadcast(game, now);
                }
                // Terminal rounds are cleaned up in the tick that reaches them, after their final
                // sync and broadcast.
                if (game.round.terminal()) {
                    cleanup(game);
                    remove(game);
                }
            } catch (Exception exception) {
                // IllegalStateException carries an expected, player-facing reason, so only other
                // exceptions are logged as errors; all of them cancel the game.
                if (!(exception instanceof IllegalStateException)) {
                    LOG.error("Magikarp Jump tick failed", exception);
                }
                cancel(game, exception.getMessage() == null ? "The jump stopped because of a server error." : exception.getMessage());
            }
        }
    }

    private static void applyPhase(Game game) {
        JumpRound.Phase phase = game.round.phase();
        // Still records phase changes for invitations, but returns before world effects while no
        // level is set.
        if (phase == game.applied) return;
        game.applied = phase;
        if (game.level == null) return;
        // Sun is fixed once at the start of flight and stays the same for the broadcasts and the
        // reward.
        if (phase == JumpRound.Phase.FLIGHT)
            game.sunny = game.previewSun != null ? game.previewSun
                    : JumpRules.isDay(game.level.getDayTime());
        String clip = switch (phase) {
            case CHARGE -> "charge"; case FLIGHT -> "ascent";
            case LANDING -> "landing"; default -> null;
        };
        // The landing clip is played only after the fish is snapped back to the lane base.
        if (clip != null) for (StageFish fish : game.stage) if (fish != null) {
            if (phase == JumpRound.Phase.LANDING) fish.move(0.0D);
            play(game.level, fish.entity, clip);
            if (phase == JumpRound.Phase.FLIGHT) fish.flightClip = clip;
            if (phase == JumpRound.Phase.FLIGHT || phase == JumpRound.Phase.LANDING)
                game.level.sendParticles(ParticleTypes.SPLASH, fish.base.x, fish.base.y + 0.15D,
                        fish.base.z, 18, 0.45D, 0.1D, 0.45D, 0.13D);
        }
        if (phase == JumpRound.Phase.RESULT) {
            for (int i = 0; i < 2; i++) {
                // JumpRewardPolicy decides per player; the owner must be online and have a stage
                // fish, otherwise that player gets nothing and is not retried.
                if (!game.rewardsDelivered[i] && JumpRewardPolicy.eligible(game.round, i)) {
                    ServerPlayer owner = game.level.getServer().getPlayerList()
                            .getPlayer(i == 0 ? game.round.first : game.round.second);
                    if (owner != null && game.stage[i] != null) {
                        game.rewardsDelivered[i] = true;
                        try {
                            message(owner, JumpRewards.award(owner, game.stage[i].pokemon, game.sunny));
                        } catch (Exception exception) {
                            LOG.error("Failed to deliver perfect jump reward for {}",
                                    owner.getUUID(), exception);
                            message(owner,
                                    "Reward delivery failed; please contact a server operator.");
                        }
                    }
                }
            }
            String result = result(game);
            // The result is announced to every player within 48 blocks of the centre, not only the
            // two contestants.
            for (ServerPlayer player : game.level.players())
                if (player.distanceToSqr(game.center) < 48.0 * 48.0) message(player, result);
            LOG.info("Magikarp Jump result: {}", result);
        }
    }

    private static String result(Game game) {
        if (game.round.isPreview())
            return String
                    .format(Locale.ROOT,
                            "Solo perfect-jump preview: %.2f blocks · NO REWARDS. Your Pokemon's stats were not changed.",
                            game.round.height(0));
        // A positive compare result means player 0 is higher and zero means a tie; the heights are
        // printed with two decimals whatever the winner.
        int winner = JumpRules.compare(game.round.height(0), game.round.height(1));
        String title = winner == 0 ? "Tie!" : game.names[winner > 0 ? 0 : 1] + " wins!";
        return String.format(Locale.ROOT, "%s — %s: %.2f blocks; %s: %.2f blocks.",
                title, game.names[0], game.round.height(0), game.names[1], game.round.height(1));
    }

    private static void sync(Game game, MinecraftServer server) {
        long now = now();
        ServerPlayer first = server.getPlayerList().getPlayer(game.round.first);
        ServerPlayer second = server.getPlayerList().getPlayer(game.round.second);
        if (first != null) {
            syncOne(game, first, now);
        }
        if (second != null) {
            syncOne(game, second, now);
        }
        // The time and revision are recorded after the sends so tick's 500 ms and revision checks
        // count from this moment.
        game.syncedAt = now;
        game.syncedRevision = game.round.revision();
    }

    /**
     * Builds a view of the round from this player's side; index comes from the round, and other is
     * 1 - index, so index 0 pairs with 1.
     */
    private static void syncOne(Game game, ServerPlayer player, long now) {
        int index = game.round.index(player.getUUID());
        int other = 1 - index;
        CompoundTag nbt = new CompoundTag();
        nbt.putUUID("id", game.round.id);
        nbt.putInt("revision", game.round.revision());
        nbt.putBoolean("preview", game.round.isPreview());
        nbt.putString("phase", game.round.phase().name());
        nbt.putString("you", game.names[index]);
        nbt.putString("opponent", game.names[other]);
        // The invited player sits at index 1, which is what marks the panel as incoming.
        nbt.putBoolean("incoming", index == 1);
        nbt.putBoolean("locked", game.round.locked(index));
        nbt.putBoolean("opponentLocked", game.round.locked(other));
        // A zero timingAt means the timing window has not started, so the client receives the
        // negative countdown length; otherwise it receives the time since timing began.
        nbt.putLong("timingElapsed", game.round.timingAt() == 0L ? -JumpRules.COUNTDOWN_MS : now - game.round.timingAt());
        // While invited this counts down from 30 seconds, so 12000 ms after the invite it sends
        // 18000; later it counts down CHOOSE_MS from the timing start, and both are clamped at
        // zero.
        nbt.putLong("remaining", game.round.phase() == JumpRound.Phase.INVITED ? Math.max(0L, 30_000L - (now - game.round.invitedAt)) : Math.max(0L, JumpRules.CHOOSE_MS - (now - game.round.timingAt())));
        nbt.putString("message", game.round.phase() == JumpRound.Phase.RESULT ? result(game) : game.round.message());
        if (game.round.fish(index) != null) {
            JumpRules.Fish fish = game.round.fish(index);
            nbt.putDouble("sizeM", 0.9D * fish.sizeRatio());
            nbt.putDouble("weightKg", fish.weightKg());
            nbt.putDouble("statScore", fish.weightedStats());
            nbt.putBoolean("perfectBuild", fish.perfectBuild());
            nbt.putString("buildChecklist", JumpBuild.checklist(fish));
        }
        // The player's own power is sent only after they lock in, while the opponent's is sent
        // only from CHARGE onward.
        if (game.round.locked(index)) {
            nbt.putDouble("power", game.round.power(index));
        }
        // The CANCELLED check is needed because it follows CHARGE in the enum order; heights are
        // added only at RESULT.
        if (game.round.phase().ordinal() >= JumpRound.Phase.CHARGE.ordinal() && game.round.phase() != JumpRound.Phase.CANCELLED) {
            nbt.putDouble("otherPower", game.round.power(other));
            if (game.round.phase() == JumpRound.Phase.RESULT) {
                nbt.putDouble("height", game.round.height(index));
                nbt.putDouble("otherHeight", game.round.height(other));
            }
        }
        JumpNetwork.send(player, nbt);
    }

    private static void broadcast(Game game, long now) {
        if (game.level == null) {
            return;
        }
        JumpRound.Phase phase = game.round.phase();
        CompoundTag nbt = new CompoundTag();
        nbt.putUUID("id", game.round.id);
        nbt.putString("phase", phase.name());
        nbt.putBoolean("preview", game.round.isPreview());
        nbt.putString("dimension", game.level.dimension().location().toString());
        nbt.putDouble("x", game.center.x);
        nbt.putDouble("y", game.center.y);
        nbt.putDouble("z", game.center.z);
        if (phase != JumpRound.Phase.CANCELLED) {
            // During flight this is the time since the phase began; in later phases it is the full
            // flight plus hold time, so clients show the end state.
            nbt.putLong("flightElapsed", phase == JumpRound.Phase.FLIGHT ? Math.max(0L, now - game.round.phaseAt()) : game.round.flightMs() + game.round.holdMs());
            nbt.putInt("flightMs", game.round.flightMs());
            nbt.putInt("holdMs", game.round.holdMs());
            nbt.putBoolean("sunny", game.sunny);
            ListTag fish = new ListTag();
            for (int i = 0; i < 2; i++) {
                if (game.stage[i] != null) {
                    CompoundTag item = new CompoundTag();
                    item.putString("owner", game.names[i]);
                    item.putString("name", game.stage[i].pokemon.getDisplayName(false).getString());
                    item.putDouble("peak", game.round.height(i));
                    item.putDouble("viewHeight", game.stage[i].viewCeiling);
                    item.putBoolean("perfect", game.round.perfect(i));
                    ListTag aspects = new ListTag();
                    // At most 64 aspects are sent per fish.
                    game.stage[i].pokemon.getAspects().stream().limit(64L).forEach(aspect -> aspects.add(StringTag.valueOf(aspect)));
                    item.put("aspects", aspects);
                    fish.add(item);
                }
            }
            nbt.put("fish", fish);
        }
        Set<UUID> players = new HashSet<>();
        // A cancelled round is never sent to nearby players, so the set stays empty and every
        // previous viewer gets the cancellation below.
        if (phase != JumpRound.Phase.CANCELLED) {
            for (ServerPlayer player : game.level.players()) {
                // Spectators within 64 blocks receive flight data; this radius is wider than the
                // 48-block result announcement.
                if (player.distanceToSqr(game.center) <= 64.0D * 64.0D) {
                    JumpNetwork.ascent(player, nbt);
                    players.add(player.getUUID());
                }
            }
        }
        CompoundTag cancelled = new CompoundTag();
        cancelled.putUUID("id", game.round.id);
        cancelled.putString("phase", "CANCELLED");
        // Viewers who received the last broadcast but are out of range now, or all viewers after a
        // cancel, are told to close their view.
        for (UUID uuid : game.viewers) {
            if (!players.contains(uuid)) {
                ServerPlayer player = game.level.getServer().getPlayerList().getPlayer(uuid);
                if (player != null) {
                    JumpNetwork.ascent(player, cancelled);
                }
            }
        }
        game.viewers.clear();
        game.viewers.addAll(players);
        game.broadcastAt = now;
        game.broadcastPhase = phase;
    }

    /**
     * The round is marked cancelled first, so the broadcast and sync below carry the CANCELLED
     * phase and reason.
     */
    private static void cancel(Game game, String reason) {
        game.round.cancel(reason, now());
        try {
            broadcast(game, now());
            // Invitations have no level yet, so the server is taken from the lifecycle hooks; with
            // no server, players are not synced.
            MinecraftServer server = game.level != null ? game.level.getServer() : ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                sync(game, server);
            }
        } catch (Exception exception) {
            LOG.warn("Could not send Magikarp Jump cancellation", exception);
        } finally {
            // Runs even when notification fails, so entities are always restored and the maps
            // always released.
            cleanup(game);
            remove(game);
        }
    }

    private static void cleanup(Game game) {
        for (StageFish fish : game.stage) {
            if (fish != null) {
                try {
                    // Each fish is restored separately, so a failure on one still lets the other
                    // be restored.
                    fish.restore();
                } catch (Exception exception) {
                    LOG.error("Could not restore a Magikarp after jumping", exception);
                }
            }
        }
    }

    private static void remove(Game game) {
        GAMES.remove(game);
        // The two-argument remove drops a player's entry only if it still points to this game,
        // leaving any other mapping untouched.
        BY_PLAYER.remove(game.round.first, game);
        BY_PLAYER.remove(game.round.second, game);
    }

    public static void disconnected(UUID uuid) {
        Game game = BY_PLAYER.get(uuid);
        if (game != null) {
            cancel(game, "A player disconnected.");
        }
        // Also clears the challenge cooldown for the player.
        LAST_INVITE.remove(uuid);
    }

    public static void stop() {
        for (Game game : List.copyOf(GAMES)) {
            cancel(game, "The server is stopping.");
        }
        LAST_INVITE.clear();
        RECOVERY.clear();
    }

    public static void recover(PokemonEntity entity) {
        // Only entities carrying the restore tag are queued; recoverNow re-checks it when the
        // queue is drained.
        if (entity.getPersistentData().contains(RESTORE)) {
            RECOVERY.add(entity);
        }
    }

    private static void recoverNow(PokemonEntity entity) {
        if (entity.isRemoved()) {
            return;
        }
        if (!entity.getPersistentData().contains(RESTORE)) {
            return;
        }
        CompoundTag nbt = entity.getPersistentData().getCompound(RESTORE);
        // An entity whose tag names a round still in GAMES belongs to a running game and is left
        // alone.
        if (nbt.hasUUID("round") && GAMES.stream().anyMatch(game -> game.round.id.equals(nbt.getUUID("round")))) {
            return;
        }
        restoreFlags(entity, nbt);
        Vec3 saved = new Vec3(nbt.getDouble("x"), nbt.getDouble("y"), nbt.getDouble("z"));
        // Entities sent out for the game are recalled, as are any whose saved spot is now blocked;
        // the rest return to that spot and facing.
        if (!nbt.getBoolean("recall") && entity.level().noCollision(entity, entity.getBoundingBox().move(saved.subtract(entity.position())))) {
            entity.teleportTo(saved.x, saved.y, saved.z);
            entity.setYRot(nbt.getFloat("yaw"));
            entity.setXRot(nbt.getFloat("pitch"));
            entity.setYBodyRot(nbt.getFloat("yaw"));
            entity.setYHeadRot(nbt.getFloat("yaw"));
        } else {
            entity.getPokemon().recall();
        }
        LOG.info("Recovered Magikarp Jump entity {} after interrupted session", entity.getUUID());
    }

    private static void restoreFlags(PokemonEntity entity, CompoundTag nbt) {
        entity.setNoAi(nbt.getBoolean("noAi"));
        entity.setNoGravity(nbt.getBoolean("noGravity"));
        entity.setInvulnerable(nbt.getBoolean("invulnerable"));
        entity.setInvisible(nbt.getBoolean("invisible"));
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0.0F;
        // Removing the tag makes restoring happen at most once per saved state.
        entity.getPersistentData().remove(RESTORE);
    }

    private static void message(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal("[Magikarp Jump] " + text));
    }

    private static void play(ServerLevel level, PokemonEntity entity, String clip) {
        // The animation is requested by clip name and sent only to players within 128 blocks of
        // the entity, not to the whole level.
        PlayPosableAnimationPacket packet = new PlayPosableAnimationPacket(entity.getId(), Collections.singleton("q.bedrock_primary('garvedor_magikarp_jump', '" + clip + "')"), new ArrayList<>());
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(entity) < 128.0D * 128.0D) {
                packet.sendToPlayer(player);
            }
        }
    }

    /**
     * A lane entity and its saved pre-game state. The constructor locks the entity for the game,
     * move positions it on the lane, and restore undoes all of it once.
     */
    private static final class StageFish {
        final Pokemon pokemon;
        final PokemonEntity entity;
        final JumpRules.Fish measurements;
        final Vec3 base;
        final double viewCeiling;
        /**
         * Identity token added to the entity's busy locks; restore removes this same object.
         */
        final Object lock = new Object();
        /**
         * Pre-game state; the recall flag records whether the entity was spawned for the game and
         * so must be put away afterwards.
         */
        final CompoundTag saved = new CompoundTag();
        boolean restored;
        /**
         * False until the first move, so that move tests a teleport box instead of sweeping the
         * path from the entity's old spot.
         */
        boolean positioned;
        String flightClip;
        StageFish(Game game, Pokemon pokemon, Vec3 base, float yaw) {
            this.pokemon = pokemon;
            this.base = base;
            PokemonEntity current = pokemon.getEntity();
            // An entity in another dimension is refused rather than moved across dimensions.
            if (current != null && current.level() != game.level) {
                throw new IllegalStateException("Recall Magikarp from the other dimension before playing.");
            }
            // A Pokemon with no entity is sent out at the lane base; one already out is reused
            // where it stands.
            this.entity = current == null ? pokemon.sendOut(game.level, base, null, spawned -> Unit.INSTANCE) : current;
            if (entity == null || entity.isRemoved() || game.level.getEntity(entity.getUUID()) != entity) {
                // Recalls a send-out that produced an entity which cannot be found in the level,
                // but only when that entity is still the Pokemon's current one.
                if (current == null && entity != null && pokemon.getEntity() == entity) {
                    pokemon.recall();
                }
                throw new IllegalStateException("Could not send out Magikarp into this area.");
            }
            saved.putUUID("round", game.round.id);
            saved.putBoolean("recall", current == null);
            saved.putDouble("x", entity.getX());
            saved.putDouble("y", entity.getY());
            saved.putDouble("z", entity.getZ());
            saved.putFloat("yaw", entity.getYRot());
            saved.putFloat("pitch", entity.getXRot());
            saved.putBoolean("noAi", entity.isNoAi());
            saved.putBoolean("noGravity", entity.isNoGravity());
            saved.putBoolean("invulnerable", entity.isInvulnerable());
            saved.putBoolean("invisible", entity.isInvisible());
            try {
                // Previews reuse the round's stored perfect fish; real games measure the live
                // entity.
                this.measurements = game.round.isPreview() ? game.round.fish(0) : snapshot(pokemon, entity);
                // Caps visible height at the config value or at the space under the build limit
                // less the body height and 2 blocks. With limit 320, base y 300 and body 0.9 this
                // gives 17.1.
                this.viewCeiling = Math.min(JumpConfig.VIEW_HEIGHT.get(), game.level.getMaxBuildHeight() - base.y - entity.getBbHeight() - 2.0D);
                if (viewCeiling < 8.0D) {
                    throw new IllegalStateException("Move farther below the world height limit before jumping.");
                }
                // A copy goes onto the entity so the state survives even if this object is lost,
                // such as after a crash, and can be replayed through recover.
                entity.getPersistentData().put(RESTORE, saved.copy());
                entity.getBusyLocks().add(lock);
                entity.getNavigation().stop();
                entity.setNoAi(true);
                entity.setNoGravity(true);
                entity.setInvulnerable(true);
                entity.setYRot(yaw);
                entity.setYBodyRot(yaw);
                entity.setYHeadRot(yaw);
            } catch (RuntimeException exception) {
                restore();
                throw exception;
            }
        }
        /**
         * Box a fish could occupy at a full-power jump: its width plus 0.15 on each side, from the
         * base up to the capped height plus body height plus 0.5.
         */
        AABB column() {
            double half = entity.getBbWidth() / 2.0D + 0.15D;
            double total = Math.min(viewCeiling, JumpRules.height(measurements, 1.0D)) + entity.getBbHeight() + 0.5D;
            return new AABB(base.x - half, base.y, base.z - half, base.x + half, base.y + total, base.z + half);
        }
        void checkColumn() {
            AABB column = column();
            ServerLevel level = (ServerLevel) entity.level();
            // Rejects columns that reach the build limit, cross the world border or hit blocks or
            // entities; the message gives the needed height rounded up.
            if (column.maxY >= level.getMaxBuildHeight() || !level.getWorldBorder().isWithinBounds(column) || !level.noCollision(entity, column)) {
                throw new IllegalStateException("Magikarp needs a clear jumping lane with " + (int) Math.ceil(column.maxY - base.y) + " blocks of open space overhead. Move to a more open area.");
            }
            // Jumps that exceed the view ceiling continue out of sight, so every column under the
            // box must have no motion-blocking block above the lane base.
            if (JumpRules.height(measurements, 1.0D) > viewCeiling) {
                for (int x = (int) Math.floor(column.minX); x <= Math.floor(column.maxX); x++) {
                    for (int z = (int) Math.floor(column.minZ); z <= Math.floor(column.maxZ); z++) {
                        if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) > base.y + 0.1D) {
                            throw new IllegalStateException("High jumps need open sky above both lanes. Move outside, clear of roofs and trees.");
                        }
                    }
                }
            }
        }
        void move(double height) {
            if (entity.isRemoved()) {
                return;
            }
            // Heights are clamped to the view ceiling; at or above it the entity is hidden instead
            // of moving higher.
            Vec3 target = base.add(0.0D, Math.min(height, viewCeiling), 0.0D);
            Vec3 delta = target.subtract(entity.position());
            // After the first placement the box is swept along the movement, so an obstacle
            // anywhere on the path throws, not only at the target.
            var box = positioned ? entity.getBoundingBox().expandTowards(delta) : entity.getBoundingBox().move(delta);
            if (!entity.level().noCollision(entity, box)) {
                throw new IllegalStateException("An obstacle entered a jumping lane.");
            }
            entity.setDeltaMovement(Vec3.ZERO);
            entity.setPos(target);
            entity.fallDistance = 0.0F;
            // Only height 0 counts as standing, which keeps the entity off the ground during
            // flight.
            entity.setOnGround(height < 0.001D);
            // An entity that was invisible before the game stays invisible; others are hidden only
            // at or above the ceiling.
            entity.setInvisible(saved.getBoolean("invisible") || height >= viewCeiling);
            // Flags the server entity so the direct setPos is sent to clients.
            entity.hasImpulse = true;
            positioned = true;
        }
        void restore() {
            if (restored) {
                return;
            }
            // Set first, so a second call from cleanup or a failed constructor does nothing even
            // if this one throws.
            restored = true;
            entity.getBusyLocks().remove(lock);
            if (entity.isRemoved()) {
                return;
            }
            JumpGameServer.restoreFlags(entity, saved);
            if (saved.getBoolean("recall")) {
                // A spawned entity is recalled if still current, otherwise discarded; one that was
                // already out goes back to its saved spot, or is recalled if that spot is blocked.
                if (pokemon.getEntity() == entity) {
                    pokemon.recall();
                } else {
                    entity.discard();
                }
            } else {
                Vec3 home = new Vec3(saved.getDouble("x"), saved.getDouble("y"), saved.getDouble("z"));
                if (entity.level().noCollision(entity, entity.getBoundingBox().move(home.subtract(entity.position())))) {
                    entity.teleportTo(home.x, home.y, home.z);
                    entity.setYRot(saved.getFloat("yaw"));
                    entity.setXRot(saved.getFloat("pitch"));
                    entity.setYBodyRot(saved.getFloat("yaw"));
                    entity.setYHeadRot(saved.getFloat("yaw"));
                } else if (pokemon.getEntity() == entity) {
                    pokemon.recall();
                }
            }
            if (!entity.isRemoved()) {
                try {
                    // A failed release animation is only logged, since the entity is already
                    // restored by then.
                    play((ServerLevel) entity.level(), entity, "release");
                } catch (Exception exception) {
                    LOG.warn("Magikarp was restored but its release animation could not be sent", exception);
                }
            }
        }
    }

    public static void commands(RegisterCommandsEvent event) {
        // Bare command: shows the caller's current game state, or usage help when they have none.
        var root = Commands.literal("magikarpjump").executes(context -> {
            ServerPlayer player = context.getSource().getPlayerOrException();
            Game game = BY_PLAYER.get(player.getUUID());
            if (game != null) {
                syncOne(game, player, now());
            } else {
                message(player, "Aim at another player and hold R > Magikarp Jump, or /magikarpjump challenge <player>. Both need slot-1 Magikarp with Bounce equipped.");
            }
            return 1;
        });
        root.then(Commands.literal("challenge").then(Commands.argument("player", EntityArgument.player()).executes(context -> {
            ServerPlayer player = context.getSource().getPlayerOrException();
            handle(player, new JumpNetwork.Request(JumpNetwork.Action.CHALLENGE, EntityArgument.getPlayer(context, "player").getUUID(), 0L));
            return 1;
        })));
        for (JumpNetwork.Action action : List.of(JumpNetwork.Action.ACCEPT, JumpNetwork.Action.DECLINE, JumpNetwork.Action.CANCEL, JumpNetwork.Action.SYNC)) {
            // SYNC is exposed as "status"; the other actions use their lower-case enum names.
            root.then(Commands.literal(action == JumpNetwork.Action.SYNC ? "status" : action.name().toLowerCase(Locale.ROOT)).executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                Game game = BY_PLAYER.get(player.getUUID());
                if (game == null) {
                    message(player, "You have no pending Magikarp Jump challenge or game.");
                } else {
                    // The caller's own round id is passed in so handle's stale-id check accepts
                    // the request.
                    handle(player, new JumpNetwork.Request(action, game.round.id, 0L));
                }
                return 1;
            }));
        }
        root.then(Commands.literal("inspect").executes(context -> {
            ServerPlayer player = context.getSource().getPlayerOrException();
            try {
                Pokemon pokemon = eligible(player, null);
                JumpRules.Build build = JumpBuild.build(pokemon);
                double spawnScale = pokemon.getScaleModifier() * (pokemon.getEntity() == null ? 1.0D : pokemon.getEntity().getAttributeValue(Attributes.SCALE));
                // Repeats snapshot's measurement, but uses scale 1.0 when the Pokemon has no
                // entity, so the figures can differ from what a game measures.
                JumpRules.Fish fish = new JumpRules.Fish(pokemon.getMaxHealth(), pokemon.getAttack(), pokemon.getSpecialAttack(), pokemon.getSpeed(), pokemon.getDefence(), pokemon.getSpecialDefence(), pokemon.getForm().getHeight() / 9.0D * spawnScale, JumpRules.estimatedWeight(pokemon.getForm().getWeight() / 10.0D, spawnScale) * (build.floatStone() ? 0.5D : 1.0D), JumpConfig.SIZE_CEILING.get(), build);
                message(player, JumpBuild.checklist(fish));
                message(player, String.format(Locale.ROOT, "0%% jump: %.2f blocks · 100%% jump: %.2f blocks · size %.2fx · effective estimated weight %.2f kg", JumpRules.height(fish, 0.0D), JumpRules.height(fish, 1.0D), fish.sizeRatio(), fish.weightKg()));
                return 1;
            } catch (IllegalStateException | IllegalArgumentException exception) {
                message(player, exception.getMessage());
                return 0;
            }
        }));
        var testfish = Commands.literal("testfish").requires(source -> source.hasPermission(2));
        var player = Commands.argument("player", EntityArgument.player());
        for (String preset : List.of("low", "high", "perfect")) {
            player.then(Commands.literal(preset).executes(context -> {
                ServerPlayer target = EntityArgument.getPlayer(context, "player");
                PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(target);
                boolean spaceAvailable = false;
                // Checks slots 0 to 5 for any empty one before adding, since the test fish is
                // added to the party rather than replacing anything.
                for (int slot = 0; slot < 6; slot++) if (party.get(slot) == null) {
                    spaceAvailable = true;
                }
                if (!spaceAvailable) {
                    context.getSource().sendFailure(Component.literal("Make one empty party slot before creating a test Magikarp."));
                    return 0;
                }
                Pokemon test = JumpBuild.testFish(preset);
                // The new fish lands wherever party.add puts it, so the player must move it to
                // slot 1 themselves.
                party.add(test);
                message(target, "Created a NEW " + preset + " test Magikarp with Bounce. Put it in party slot 1. Existing Pokemon were not changed.");
                return 1;
            }));
        }
        testfish.then(player);
        root.then(testfish);
        var preview = Commands.literal("testperfect").requires(source -> source.hasPermission(2))
                .executes(context -> previewCommand(context.getSource().getPlayerOrException(), null));
        preview.then(Commands.literal("day").executes(context -> previewCommand(context.getSource().getPlayerOrException(), true)));
        preview.then(Commands.literal("night").executes(context -> previewCommand(context.getSource().getPlayerOrException(), false)));
        root.then(preview);
        event.getDispatcher().register(root);
    }

    /**
     * Starts a one-player preview at permission level 2. The Boolean forces day or night; null
     * leaves the choice to the world time.
     */
    private static int previewCommand(ServerPlayer player, Boolean day) {
        Game game = null;
        try {
            if (BY_PLAYER.containsKey(player.getUUID()))
                throw new IllegalStateException(
                        "Finish or cancel your current challenge before starting a preview.");
            Pokemon pokemon = eligible(player, null);
            available(pokemon);
            game = new Game(player, pokemon, now(), day);
            game.level = player.serverLevel();
            Vec3 look = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
            if (look.lengthSqr() < 0.01D)
                look = new Vec3(1.0D, 0.0D, 0.0D);
            // The lane is placed 3 blocks ahead of the player along their flat look direction,
            // falling back to the x axis when looking straight up or down.
            game.center = player.position().add(look.normalize().scale(3.0D));
            // The game is registered before the lane is built, so a failure below can clean it up
            // through cancel.
            GAMES.add(game);
            BY_PLAYER.put(player.getUUID(), game);
            game.stage[0] = new StageFish(game, pokemon, findGround(game.level, game.center),
                    player.getYRot());
            game.stage[0].checkColumn();
            game.stage[0].move(0.0D);
            message(player,
                    "SOLO TEST · simulated perfect build and 100% power · no titles, items or rewards. Your Pokemon is unchanged.");
            // applyPhase and sync run immediately so the preview panel appears without waiting for
            // a tick.
            applyPhase(game);
            sync(game, player.getServer());
            return 1;
        } catch (Exception exception) {
            if (!(exception instanceof IllegalStateException)
                    && !(exception instanceof IllegalArgumentException))
                LOG.error("Solo jump preview failed", exception);
            // Cancelling restores and unregisters a partly built preview; a failure before the
            // game exists only reports the message.
            if (game != null)
                cancel(game,
                        exception.getMessage() == null ? "The preview could not start."
                                : exception.getMessage());
            message(player,
                    exception.getMessage() == null
                            ? "The preview could not start. See logs/latest.log."
                            : exception.getMessage());
            return 0;
        }
    }
}

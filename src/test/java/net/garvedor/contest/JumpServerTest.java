/*
 * Server tests of the jump game, run through the console. A challenge is checked and becomes an
 * invitation. Accepting places both fish in lanes and starts the phases. Locks set each jump's
 * power, and the result is announced before the fish are put back. The tests also cover rewards by
 * time of day, the inspect checklist, the operator-only test fish and solo preview, cancelling on
 * logout and stop, and recovering a fish saved mid-game. A server config file changes the size
 * ceiling and the flight camera height.
 */
package net.garvedor.contest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Files;
import java.nio.file.Path;

import net.garvedor.contest.jump.JumpNetwork;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 to 11: Magikarp Jump on the server, from the console. */
class JumpServerTest {
    @TempDir
    Path dir;

    @Test
    void bareCommandGivesHelpOrAFreshState() throws Exception {
        try (Session s = new Session(dir)) {
            // With no game open, the bare command prints help.
            assertTrue(s.run("/magikarpjump").contains("Aim at another player and hold R > Magikarp Jump"));
            s.run("/magikarpjump testfish Alice low", "/magikarpjump testfish Bob low", "/magikarpjump challenge Bob");
            CompoundTag before = s.state("Alice");
            // With a game open, the bare command sends the state again as a new tag, still in the
            // invited phase.
            s.run("/magikarpjump");
            assertNotSame(before, s.state("Alice"));
            assertEquals("INVITED", s.state("Alice").getString("phase"));
        }
    }

    @Test
    void challengeRefusesWithItsReasonThenInvites() throws Exception {
        try (Session s = new Session(dir)) {
            // No second player has been named yet, so the challenge is refused and asks for
            // another online player.
            assertTrue(s.run("/magikarpjump challenge Alice").contains("Choose another online player."));
            // The challenger is checked before the target and fails first for lacking a fish in
            // slot 1.
            assertTrue(s.run("/magikarpjump challenge Bob").contains("Alice needs a Magikarp in party slot 1."));
            s.run("/magikarpjump testfish Alice low", "/magikarpjump testfish Bob low", "tp Bob 20 64 0");
            // 20 blocks apart is over the 12-block limit.
            assertTrue(s.run("/magikarpjump challenge Bob").contains("Stand within 12 blocks"));
            String invited = s.run("tp Bob 4 64 0", "/magikarpjump challenge Bob");
            assertTrue(invited.contains("[Alice] [Magikarp Jump] Challenged Bob to Magikarp Jump."));
            assertTrue(invited.contains("[Bob] [Magikarp Jump] Alice challenged you to Magikarp Jump."));
            // The invited player's state marks the challenge as incoming.
            assertTrue(s.state("Bob").getBoolean("incoming"));
            // While a challenge is open, neither player can start another.
            assertTrue(s.run("as Bob /magikarpjump challenge Alice").contains("already has a Magikarp Jump challenge or game open"));
            s.run("/magikarpjump cancel");
            // Cancelling starts a short cooldown before the next challenge.
            assertTrue(s.run("/magikarpjump challenge Bob").contains("Wait a few seconds before sending another challenge."));
        }
    }

    @Test
    void acceptLaysLanesAndDeclineAndCancelEndTheGame() throws Exception {
        try (Session s = new Session(dir)) {
            // With no game, each of the four subcommands answers with the same message.
            for (String request : new String[]{"accept", "decline", "cancel", "status"}) {
                assertTrue(s.run("/magikarpjump " + request).contains("You have no pending Magikarp Jump challenge or game."));
            }
            s.run("/magikarpjump testfish Alice low", "/magikarpjump testfish Bob low", "/magikarpjump challenge Bob", "as Bob /magikarpjump accept");
            assertEquals("COUNTDOWN", s.state("Bob").getString("phase"));
            // The challenger's fish stands in the lane at z 1.8 and the opponent's in the lane at
            // z -1.8. Both are at x 2.0 and y 64.02.
            assertLane(new Vec3(2.0D, 64.02D, 1.8D), s.party("Alice", 0).getEntity());
            assertLane(new Vec3(2.0D, 64.02D, -1.8D), s.party("Bob", 0).getEntity());
            // A challenge during a running game is refused and leaves the phase unchanged.
            assertTrue(s.run("/magikarpjump challenge Bob").contains("already has a Magikarp Jump challenge or game open"));
            assertEquals("COUNTDOWN", s.state("Bob").getString("phase"));
            assertTrue(s.run("/magikarpjump cancel").contains("Alice closed the game."));
            // The opponent's fish was only placed for the game, so cancelling removes its entity.
            assertNull(s.party("Bob", 0).getEntity());
            s.run("as Bob /magikarpjump challenge Alice");
            assertTrue(s.run("/magikarpjump decline").contains("Alice declined the challenge."));
        }
    }

    /**
     * Checks the entity is within 1e-9 squared distance of the lane spot and held still: AI off
     * and marked busy.
     */
    private static void assertLane(Vec3 expected, PokemonEntity entity) {
        assertEquals(0.0D, entity.position().subtract(expected).lengthSqr(), 1.0E-9D);
        assertTrue(entity.isNoAi() && entity.isBusy());
    }

    @Test
    void roundRunsToTheResultAndRestoresBothMagikarp() throws Exception {
        try (Session s = new Session(dir)) {
            // Only the challenger's fish is sent out, so only it has a standing spot to return to.
            s.run("/magikarpjump testfish Alice low", "/magikarpjump testfish Bob low", "key r");
            Pokemon alice = s.party("Alice", 0);
            Pokemon bob = s.party("Bob", 0);
            Vec3 stood = alice.getEntity().position();
            s.run("/magikarpjump challenge Bob", "as Bob /magikarpjump accept");
            // A lock before the timing phase is refused with a message to the player.
            assertTrue(s.run("as Bob lock 100").contains("[Bob] [Magikarp Jump] The timing input was outside the current meter window."));
            // After the 3000 ms countdown, meter time 1200 gives full power and 600 gives less,
            // and both locks lead into the flight.
            s.run("wait 3600", "as Bob lock 600", "wait 600", "as Alice lock 1200", "wait 2000");
            assertEquals("FLIGHT", s.state("Bob").getString("phase"));
            assertTrue(alice.getEntity().getY() > 66.0D && bob.getEntity().getY() > 66.0D);
            assertNotNull(s.player("Bob").connection.received.get(JumpNetwork.Ascent.TYPE));
            String result = s.run("wait 4000");
            // The low build jumps 8.51 blocks at 100% power, as the inspect test shows, and 5.87
            // blocks at the power from time 600.
            assertTrue(result.contains("[Bob] [Magikarp Jump] Alice wins! — Alice: 8.51 blocks; Bob: 5.87 blocks."), result);
            // The challenger's fish returns to the x and z where it stood, with AI and busy
            // cleared.
            assertEquals(stood.x, alice.getEntity().getX());
            assertEquals(stood.z, alice.getEntity().getZ());
            assertFalse(alice.getEntity().isNoAi() || alice.getEntity().isBusy());
            // The opponent's fish was not out before, so it is removed.
            assertNull(bob.getEntity());
        }
    }

    @Test
    void perfectJumpAwardsSolarByDayAndLunarByNightDroppedWhenFull() throws Exception {
        try (Session s = new Session(dir)) {
            // 4200 ms is the 3000 ms countdown plus 1200, which gives full power; the perfect
            // build then earns the reward.
            s.run("/magikarpjump testfish Alice perfect", "/magikarpjump testfish Bob low", "/magikarpjump challenge Bob",
                    "as Bob /magikarpjump accept", "wait 4200", "as Alice lock 1200", "as Bob lock 1200", "wait 12700");
            Pokemon fish = s.party("Alice", 0);
            assertEquals("solar_dragon", fish.getActiveMark().identifier().path());
            assertTrue(s.run("inventory").contains("1 x Solar Fragment\n      Awarded for a perfect Solar Dragon jump."));
            ServerPlayer alice = s.player("Alice");
            // Fills all 36 main inventory slots with full stacks, so the next reward cannot go
            // into the inventory.
            for (int slot = 0; slot < 36; slot++) {
                alice.getInventory().set(slot, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("cobblemon", "float_stone")), 64));
            }
            // Time 13000 is night, so the same perfect jump gives the lunar reward.
            s.run("time 13000", "as Bob /magikarpjump challenge Alice", "/magikarpjump accept", "wait 4200",
                    "as Alice lock 1200", "as Bob lock 1200", "wait 12700");
            // The lunar mark becomes active, the solar one is kept, and the fragment drops as one
            // item in the world.
            assertEquals("lunar_dragon", fish.getActiveMark().identifier().path());
            assertEquals(2, fish.getMarks().size());
            assertEquals(1L, alice.level().entitiesForRendering().stream()
                    .filter(entity -> entity instanceof ItemEntity item && item.getItem().getHoverName().getString().equals("Lunar Fragment")).count());
        }
    }

    @Test
    void inspectListsTheChecklistAndBothHeights() throws Exception {
        try (Session s = new Session(dir)) {
            String out = s.run("/magikarpjump testfish Alice low", "/magikarpjump inspect");
            // The low build lacks each item, so the checklist names them all in its fixed order.
            assertTrue(out.contains("Needs: level 100, 252 HP EVs, 252 Attack EVs, 4 Sp. Attack EVs, 31 effective IVs in all six stats, "
                    + "Naughty nature or mint, held Float Stone, 1.50x size"));
            // Both heights are worked out from the current build at 0% and 100% power.
            assertTrue(out.contains("0% jump: 3.16 blocks · 100% jump: 8.51 blocks · size 1.00x"));
        }
    }

    @Test
    void testfishBuildsEachPresetForOperatorsOnly() throws Exception {
        try (Session s = new Session(dir)) {
            // The three presets fill party slots 0, 1 and 2 in order.
            s.run("/magikarpjump testfish Bob low", "/magikarpjump testfish Bob high", "/magikarpjump testfish Bob perfect");
            Pokemon low = s.party("Bob", 0);
            Pokemon high = s.party("Bob", 1);
            Pokemon perfect = s.party("Bob", 2);
            assertEquals(5, low.getLevel());
            assertEquals(0, low.getEvs().getOrDefault(Stats.ATTACK));
            assertEquals(75, high.getLevel());
            assertEquals(252, high.getEvs().getOrDefault(Stats.HP));
            assertEquals(1.0F, high.getScaleModifier());
            assertEquals(100, perfect.getLevel());
            assertEquals(1.5F, perfect.getScaleModifier());
            assertEquals("bounce", perfect.getMoveSet().getMoves().get(0).getTemplate().getName());
            // A non-operator does not get the command at all.
            assertTrue(s.run("as Bob /magikarpjump testfish Bob low").contains("[Bob] Unknown or incomplete command"));
            // Three more fish bring the party to six, so the next one is refused.
            s.run("/magikarpjump testfish Bob low", "/magikarpjump testfish Bob low", "/magikarpjump testfish Bob low");
            assertTrue(s.run("/magikarpjump testfish Bob low").contains("Make one empty party slot before creating a test Magikarp."));
        }
    }

    @Test
    void testperfectFliesASoloPreviewWithoutRewards() throws Exception {
        try (Session s = new Session(dir)) {
            s.run("/magikarpjump testfish Alice low");
            // The night argument sets the preview's sky regardless of the world time.
            assertTrue(s.run("/magikarpjump testperfect night").contains("SOLO TEST · simulated perfect build and 100% power"));
            s.run("wait 1500");
            // The last ascent payload marks the flight as a preview and not sunny.
            CompoundTag feed = ((JumpNetwork.Ascent) s.player("Alice").connection.received.get(JumpNetwork.Ascent.TYPE)).data();
            assertTrue(feed.getBoolean("preview"));
            assertFalse(feed.getBoolean("sunny"));
            // The preview flies the simulated perfect height but gives no mark and no items.
            assertTrue(s.run("wait 11000").contains("Solo perfect-jump preview: 2363.30 blocks · NO REWARDS."));
            assertNull(s.party("Alice", 0).getActiveMark());
            assertTrue(s.run("inventory").contains("(empty)"));
        }
    }

    @Test
    void logoutAndStopCancelAndAnInterruptedMagikarpIsRecovered() throws Exception {
        try (Session s = new Session(dir)) {
            s.run("/magikarpjump testfish Alice low", "/magikarpjump testfish Bob low", "/magikarpjump challenge Bob", "as Bob /magikarpjump accept");
            Pokemon bob = s.party("Bob", 0);
            // Stopping the server cancels the game, tells the players and removes the opponent's
            // placed fish.
            assertTrue(s.run("stop").contains("[Alice] [Magikarp Jump] The server is stopping."));
            assertNull(bob.getEntity());
        }
        try (Session s = new Session(dir)) {
            s.run("/magikarpjump testfish Alice low", "/magikarpjump testfish Bob low", "key r", "/magikarpjump challenge Bob", "as Bob /magikarpjump accept");
            PokemonEntity staged = s.party("Alice", 0).getEntity();
            // The restore tag is copied while the game runs, because ending the game removes it
            // from the entity.
            CompoundTag restore = staged.getPersistentData().getCompound("garvedor_jump_restore").copy();
            // A disconnect cancels the game. The sent-out fish goes back to its z of 2.0 with AI
            // back on.
            assertTrue(s.run("logout Bob").contains("[Alice] [Magikarp Jump] A player disconnected."));
            assertEquals(2.0D, staged.getZ());
            assertFalse(staged.isNoAi());
            // The entity comes back from a save made during the game, which no longer runs.
            PokemonEntity stray = new PokemonEntity(staged.level(), s.party("Alice", 0));
            stray.setPos(new Vec3(9.0D, 80.0D, 9.0D));
            stray.setNoAi(true);
            stray.getPersistentData().put("garvedor_jump_restore", restore);
            stray.level().addFreshEntity(stray);
            assertTrue(stray.isNoAi());
            // One tick later, the loaded entity is moved back to the restored spot, AI is switched
            // on and its restore tag is removed.
            s.run("wait 50");
            assertFalse(stray.isNoAi());
            assertEquals(0.0D, stray.position().subtract(staged.position()).lengthSqr());
            assertFalse(stray.getPersistentData().contains("garvedor_jump_restore"));
        }
    }

    @Test
    void serverConfigSetsTheSizeCeilingAndTheGroundView() throws Exception {
        Files.createDirectories(dir.resolve("serverconfig"));
        // The file sets the size ceiling to 1.0 and the ground view height to 24 blocks.
        Files.writeString(dir.resolve("serverconfig/garvedor-jump-server.toml"), "competitiveSizeCeiling = 1.0\ngroundViewHeight = 24.0\n");
        try (Session s = new Session(dir)) {
            String out = s.run("/magikarpjump testfish Alice perfect", "/magikarpjump inspect");
            // With a 1.0 ceiling, the 1.5 size is counted as 1.00x and the build still counts as
            // perfect.
            assertTrue(out.contains("Perfect build ready") && out.contains("size 1.00x"));
            s.run("/magikarpjump testperfect", "wait 2500");
            PokemonEntity flying = s.party("Alice", 0).getEntity();
            // 2.5 s into the preview, the fish is held 24 blocks above the lane height of 64.02
            // and is invisible.
            assertEquals(64.02D + 24.0D, flying.getY(), 1.0E-9D);
            assertTrue(flying.isInvisible());
        }
    }
}

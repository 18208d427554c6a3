/*
 * Checks that loading the mod registers everything: the command, the two reward items, the config
 * with its default size ceiling, and the request payload. The payload is delivered as if the
 * client sent it.
 */
package net.garvedor.contest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.garvedor.contest.jump.JumpConfig;
import net.garvedor.contest.jump.JumpNetwork;
import net.garvedor.contest.jump.JumpRewards;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadingTest {
    @Test
    void modRegistersCommandsPayloadsItemsAndConfig(@TempDir Path dir) throws Exception {
        try (Session session = new Session(dir)) {
            // The help text proves the command tree is registered.
            assertTrue(session.run("/magikarpjump").contains("/magikarpjump challenge <player>"));
            assertEquals("garvedor_contest_ui:solar_fragment", BuiltInRegistries.ITEM.getKey(JumpRewards.SOLAR.get()).toString());
            assertEquals("garvedor_contest_ui:lunar_fragment", BuiltInRegistries.ITEM.getKey(JumpRewards.LUNAR.get()).toString());
            // With no config file written, the ceiling reads its default of 1.5.
            assertEquals(1.5D, JumpConfig.SIZE_CEILING.get());
            // The request payload reaches the server's handler, which answers the sender.
            JumpNetwork.Request request = new JumpNetwork.Request(JumpNetwork.Action.CHALLENGE,
                    session.console.server.getPlayerList().getPlayerByName("Bob").getUUID(), 0L);
            assertTrue(session.capture(() -> PayloadRegistrar.deliver(true, session.console.alice, request))
                    .contains("Alice needs a Magikarp in party slot 1."));
        }
    }
}

/*
 * Unit tests of small parts of the jump game: the build checklist text, the choice of animation
 * clip from flight progress, and the request payload codec. The codec must round-trip and must
 * refuse an unknown action.
 */
package net.garvedor.contest.jump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import org.junit.jupiter.api.Test;

class JumpPartsTest {
    @Test
    void checklistNamesWhatTheBuildMisses() {
        assertEquals("Perfect build ready — hit the gold 100% window!", JumpBuild.checklist(JumpRulesTest.PERFECT));
        // This build meets some requirements, so the checklist names only those it misses.
        JumpRules.Fish partly = new JumpRules.Fish(200, 100, 60, 150, 120, 60, 1.2D, 8.0D, 1.5D,
                new JumpRules.Build(99, 252, 250, 8, false, true, false));
        assertEquals("Needs: level 100, 252 Attack EVs, 31 effective IVs in all six stats, held Float Stone, 1.50x size",
                JumpBuild.checklist(partly));
    }

    @Test
    void clipFollowsTheFlightWithTiltsAroundTheApex() {
        String[] clips = {"ascent", "tilt_in", "apex", "tilt_out", "descent"};
        // Each pair sits on a clip boundary of a 6000 ms flight: 0.39 is still ascent, 0.4 begins
        // tilt_in, 0.5 the apex, 0.59 tilt_out and 0.6 descent.
        double[] progress = {0.39D, 0.4D, 0.5D, 0.59D, 0.6D};
        for (int i = 0; i < clips.length; i++) assertEquals(clips[i], JumpVisuals.clip(progress[i], 6000));
    }

    @Test
    void requestCodecRoundTripsAndRefusesAnUnknownAction() {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        JumpNetwork.Request request = new JumpNetwork.Request(JumpNetwork.Action.LOCK, UUID.randomUUID(), 1234L);
        JumpNetwork.Request.CODEC.encode(buf, request);
        assertEquals(request, JumpNetwork.Request.CODEC.decode(buf));
        // The action byte equals the number of actions, one past the last ordinal. With a valid id
        // and time following it, decoding fails on the action alone.
        buf.writeByte(JumpNetwork.Action.values().length);
        buf.writeUUID(request.id());
        buf.writeLong(0L);
        assertThrows(IllegalArgumentException.class, () -> JumpNetwork.Request.CODEC.decode(buf));
    }
}

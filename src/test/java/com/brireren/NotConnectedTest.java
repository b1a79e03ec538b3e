/*
 * Starts the game with --offline, which leaves the launcher with no server and no connection, and
 * checks that the network panel reports not connected with a 0 ms ping.
 */
package com.brireren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brireren.config.ModrenF3ConfigTest;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class NotConnectedTest {
    @Test
    void theNetworkPanelShowsNotConnected() throws Exception {
        Files.deleteIfExists(ModrenF3ConfigTest.FILE);
        Game.start("--offline");
        EnhancedHudSystem.setDisplayMode(0);
        assertTrue(Game.frames(20).keySet().containsAll(List.of("OFFLINE ❌", "Ping: 0ms", "Not Connected")));
    }
}

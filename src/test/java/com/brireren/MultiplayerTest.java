package com.brireren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brireren.config.ModrenF3ConfigTest;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The server's name is not in the test JVM's hosts file, so the mod's own probe fails with no traffic. */
class MultiplayerTest {
    @Test
    void aFailedProbeShowsTheErrorPing() throws Exception {
        Files.deleteIfExists(ModrenF3ConfigTest.FILE);
        Game.start("--server", "no-such-server.invalid:25565");
        EnhancedHudSystem.setDisplayMode(0);
        // The first probe starts with the first frame; its result is the ping of the next update, a second later
        long end = System.currentTimeMillis() + 1500;
        Map<String, Integer> texts;
        do {
            texts = Game.frames(20);
        } while (!texts.containsKey("Network: 999ms ping") && System.currentTimeMillis() < end);
        assertEquals(0xFFFF4444, texts.get("Network: 999ms ping"));
        assertTrue(texts.keySet().containsAll(List.of("ONLINE ✅", "Ping: 999ms", "Multiplayer")));
    }
}

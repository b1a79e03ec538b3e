/*
 * Writes a settings file before the game starts, checks that the HUD follows it, then presses F7
 * and reads the file back. The file sets mode 1 with panels off, so the default player at 0, 64, 0
 * with yaw 0 shows bare coordinates facing south and no panels.
 */
package com.brireren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brireren.config.ModrenF3ConfigTest;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SavedSettingsTest {
    @Test
    void theHudStartsAsTheFileSaysAndF7IsSaved() throws Exception {
        Files.createDirectories(ModrenF3ConfigTest.FILE.getParent());
        Files.writeString(ModrenF3ConfigTest.FILE, "displayMode=1\nshowBottomPanels=false\nenabled=true\n");
        Game.start();
        Map<String, Integer> texts = Game.frames(20);
        assertTrue(texts.keySet().containsAll(List.of("0.0, 64.0, 0.0", "Block: 0, 64, 0", "SOUTH")));
        assertFalse(texts.containsKey("FPS PERFORMANCE"));
        try {
            Game.press("F7");
        } finally {
            Game.releaseKeys();
        }
        Properties saved = ModrenF3ConfigTest.saved();
        // From mode 1, one F7 press gives mode 2, and that is what must be saved.
        assertEquals("2", saved.get("displayMode"));
        assertEquals("false", saved.get("enabled"));
    }
}

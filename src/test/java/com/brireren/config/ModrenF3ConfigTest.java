/*
 * Tests reading, creating and writing the settings file through ModrenF3Config in a fixed order,
 * because each test leaves the file for the next: the first writes a partial file, the second
 * deletes it so loading recreates it, and the third saves over that file. FILE is relative to the
 * working directory, and FILE and saved() are shared with the game tests, which delete or prepare
 * the file before starting the game.
 */
package com.brireren.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The settings are process-wide, so the file is read before anything puts defaults in memory. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ModrenF3ConfigTest {
    public static final Path FILE = Path.of("config", "brireren.properties");

    public static Properties saved() throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(FILE)) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    @Order(1)
    void anExistingFileIsReadAsItIs() throws IOException {
        Files.createDirectories(FILE.getParent());
        // enabled=yes is not a value read as true, and showBottomPanels is absent, so both
        // fallbacks are covered.
        Files.writeString(FILE, "displayMode=1\nenabled=yes\n");
        ModrenF3Config.load();
        assertEquals(1, ModrenF3Config.getDisplayMode());
        assertFalse(ModrenF3Config.isEnabled(), "a malformed enabled reads false");
        assertTrue(ModrenF3Config.getShowBottomPanels(), "a missing key falls back to its default");
        // Loading must leave an existing file byte for byte as it was, not rewrite it with the
        // defaults filled in.
        assertEquals("displayMode=1\nenabled=yes\n", Files.readString(FILE));
    }

    @Test
    @Order(2)
    void aMissingFileIsCreatedWithTheDefaults() throws IOException {
        // Files.delete throws if no file exists, so this test depends on the first one running
        // before it.
        Files.delete(FILE);
        ModrenF3Config.load();
        assertEquals(Map.of("enabled", "false", "displayMode", "0", "showBottomPanels", "true"), saved());
    }

    @Test
    @Order(3)
    void saveWritesWhatTheSettersHold() throws IOException {
        ModrenF3Config.setEnabled(true);
        ModrenF3Config.setDisplayMode(2);
        ModrenF3Config.setShowBottomPanels(false);
        ModrenF3Config.save();
        assertEquals(Map.of("enabled", "true", "displayMode", "2", "showBottomPanels", "false"), saved());
    }
}

/*
 * Keeps the mod's settings in one static Properties map that every method here reads or writes.
 * load fills the map from the file, or writes defaults to disk when no file exists. Getters parse
 * the stored strings and fall back to the defaults for missing keys. Setters change only the map,
 * so a change reaches disk only when save runs afterwards.
 */
package com.brireren.config;

import com.brireren.EnhancedF3Common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Static, process-wide settings kept in config/brireren.properties, a path resolved against the
 * working directory.
 */
public class ModrenF3Config {
    private static final String CONFIG_DIR = "config";
    private static final String CONFIG_FILE = "brireren.properties";
    private static final Path CONFIG_PATH = Paths.get(CONFIG_DIR, CONFIG_FILE);
    
    /**
     * Values are held as strings, and load, save, getters and setters all work on this one map.
     */
    private static final Properties config = new Properties();
    
    // Configuration keys
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_DISPLAY_MODE = "displayMode";
    private static final String KEY_SHOW_BOTTOM_PANELS = "showBottomPanels";
    
    // Default values
    private static final boolean DEFAULT_ENABLED = false; // DISABLED by default
    private static final int DEFAULT_DISPLAY_MODE = 0;
    private static final boolean DEFAULT_BOTTOM_PANELS = true; // Bottom panels enabled by default
    
    public static void load() {
        try {
            // Create config directory if it doesn't exist
            Files.createDirectories(CONFIG_PATH.getParent());
            
            // An existing file is merged into the map as it stands; a key missing from it is not
            // added here but supplied by the getter's default.
            if (Files.exists(CONFIG_PATH)) {
                // Load existing config
                try (InputStream input = Files.newInputStream(CONFIG_PATH)) {
                    config.load(input);
                    EnhancedF3Common.LOGGER.info("Configuration loaded successfully");
                }
            } else {
                // Create default config
                setDefaults();
                // The defaults go to disk at once so a file exists next time; if this save fails
                // it only logs, and the defaults still stay in memory.
                save();
                EnhancedF3Common.LOGGER.info("Created default configuration file");
            }
        } catch (IOException e) {
            EnhancedF3Common.LOGGER.warn("Failed to load configuration: {}", e.getMessage());
            // setDefaults overwrites just the three known keys, so the getters return defaults
            // after a read failure; any other keys already loaded stay in the map.
            setDefaults();
        }
    }
    
    public static void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            
            // newOutputStream truncates the file, so the map's full contents replace it; store
            // also writes the header text and a timestamp comment line.
            try (OutputStream output = Files.newOutputStream(CONFIG_PATH)) {
                config.store(output, "BrireRen Configuration File");
                EnhancedF3Common.LOGGER.info("Configuration saved successfully");
            }
        } catch (IOException e) {
            EnhancedF3Common.LOGGER.warn("Failed to save configuration: {}", e.getMessage());
        }
    }
    
    private static void setDefaults() {
        config.setProperty(KEY_ENABLED, String.valueOf(DEFAULT_ENABLED));
        config.setProperty(KEY_DISPLAY_MODE, String.valueOf(DEFAULT_DISPLAY_MODE));
        config.setProperty(KEY_SHOW_BOTTOM_PANELS, String.valueOf(DEFAULT_BOTTOM_PANELS));
    }
    
    // Getters
    public static boolean isEnabled() {
        // parseBoolean gives true only for "true" in any case, so a value such as "yes" or "1"
        // reads as false.
        return Boolean.parseBoolean(config.getProperty(KEY_ENABLED, String.valueOf(DEFAULT_ENABLED)));
    }
    
    public static int getDisplayMode() {
        // A non-numeric value such as "two" makes parseInt throw NumberFormatException, which this
        // method does not catch.
        return Integer.parseInt(config.getProperty(KEY_DISPLAY_MODE, String.valueOf(DEFAULT_DISPLAY_MODE)));
    }
    
    public static boolean getShowBottomPanels() {
        return Boolean.parseBoolean(config.getProperty(KEY_SHOW_BOTTOM_PANELS, String.valueOf(DEFAULT_BOTTOM_PANELS)));
    }
    
    // Setters
    public static void setEnabled(boolean enabled) {
        // Only the map changes; save must be called for this to survive a restart.
        config.setProperty(KEY_ENABLED, String.valueOf(enabled));
    }
    
    public static void setDisplayMode(int displayMode) {
        config.setProperty(KEY_DISPLAY_MODE, String.valueOf(displayMode));
    }
    
    public static void setShowBottomPanels(boolean showBottomPanels) {
        config.setProperty(KEY_SHOW_BOTTOM_PANELS, String.valueOf(showBottomPanels));
    }
}

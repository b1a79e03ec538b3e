/*
 * Startup shared by every side of the mod: init logs, loads the settings into ModrenF3Config's
 * in-memory store, and logs again; MOD_ID also names the logger.
 */
package com.brireren;

import com.brireren.config.ModrenF3Config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnhancedF3Common {
    public static final String MOD_ID = "brireren";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    public static void init() {
        LOGGER.info("Initializing Enhanced F3 Mod v1.0.2");
        
        // Load configuration
        ModrenF3Config.load();
        
        LOGGER.info("Enhanced F3 common system ready");
    }
}

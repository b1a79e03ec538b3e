/*
 * Fabric's common entry point, which only hands startup to EnhancedF3Common.init so the config is
 * loaded.
 */
package com.brireren.fabric;

import com.brireren.EnhancedF3Common;

import net.fabricmc.api.ModInitializer;

public class ModrenF3Fabric implements ModInitializer {
    
    @Override
    public void onInitialize() {
        EnhancedF3Common.init();
    }
}

/*
 * Client startup: registers two key bindings, polls them at the end of every client tick, then
 * initializes EnhancedHudSystem and pushes the loaded settings into it. F7 cycles the display
 * style and F6 toggles the bottom panels, each press being logged with the resulting state. The
 * settings are applied after initialize so that they replace its starting state.
 */
package com.brireren.fabric;

import com.brireren.EnhancedF3Common;
import com.brireren.EnhancedHudSystem;
import com.brireren.config.ModrenF3Config;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public class ModrenF3FabricClient implements ClientModInitializer {
    
    /**
     * Static so the tick lambda below can reach the bindings; both are assigned once in
     * onInitializeClient, before the lambda first runs.
     */
    private static KeyMapping styleKey;
    private static KeyMapping bottomPanelsKey;
    
    @Override
    public void onInitializeClient() {
        EnhancedF3Common.LOGGER.info("Initializing Enhanced F3 Fabric Client System");
        
        // Register keys
        styleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.enhancedf3.style",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F7,
            KeyMapping.Category.MISC
        ));
        
        // registerKeyMapping returns the binding that is polled below; F6 is only the default,
        // since the user can rebind it in the controls screen.
        bottomPanelsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.enhancedf3.bottompanels",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F6,
            KeyMapping.Category.MISC
        ));
        
        // Register tick events
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Check style toggle (F7)
            while (styleKey.consumeClick()) {
                // consumeClick returns true once per queued press, so the loop handles every press
                // made since the previous tick, not just one.
                EnhancedHudSystem.nextStyle();
                EnhancedF3Common.LOGGER.info("Mode changed to: {}", EnhancedHudSystem.getCurrentMode());
            }
            
            // Check bottom panels toggle (F6)
            while (bottomPanelsKey.consumeClick()) {
                EnhancedHudSystem.toggleBottomPanels();
                EnhancedF3Common.LOGGER.info("Bottom panels toggled: {}", EnhancedHudSystem.getBottomPanelsEnabled());
            }
        });
        
        // Initialize HUD system (starts disabled)
        EnhancedHudSystem.initialize();
        
        // Apply the loaded settings; the mode goes first, since its setter also switches enabled
        EnhancedHudSystem.setDisplayMode(ModrenF3Config.getDisplayMode());
        EnhancedHudSystem.setBottomPanels(ModrenF3Config.getShowBottomPanels());
        // Applied last so the saved enabled flag wins over whatever setDisplayMode switched it to.
        EnhancedHudSystem.setEnabled(ModrenF3Config.isEnabled());
        
        EnhancedF3Common.LOGGER.info("Enhanced F3 Fabric Client initialized - DISABLED by default (user activation required)");
    }
}

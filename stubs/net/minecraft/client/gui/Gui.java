// Stand-in for Minecraft's client: the in-game GUI, which draws the vanilla debug overlay when it is shown.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.main.Injections;

public class Gui {
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Injections.run(this, "extractRenderState", () -> {
            if (debugOverlay.showDebugScreen()) {
                debugOverlay.extractRenderState(graphics);
            }
        }, graphics, deltaTracker);
    }
}

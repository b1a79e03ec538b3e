// Stand-in for Minecraft's client: the vanilla F3 debug overlay, with its own shown flag and one line of text.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Injections;

public class DebugScreenOverlay {
    /** Flipped by the host when F3 is released alone, as the game does. */
    public boolean shown;

    public boolean showDebugScreen() {
        return Injections.call(this, "showDebugScreen", () -> shown);
    }

    public boolean showNetworkCharts() {
        return Injections.call(this, "showNetworkCharts", () -> shown);
    }

    public boolean showProfilerChart() {
        return Injections.call(this, "showProfilerChart", () -> shown);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        Injections.run(this, "extractRenderState", () -> graphics.text(Minecraft.getInstance().font,
                "Vanilla debug screen", 2, 2, 0xFFFFFFFF, true), graphics);
    }
}

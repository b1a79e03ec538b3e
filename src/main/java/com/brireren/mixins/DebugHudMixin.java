/*
 * Shuts off the game's own debug overlay. Each injection runs at the head of its target and
 * cancels it: the three visibility queries are forced to return false, and extractRenderState
 * returns before any of its body runs, so the vanilla debug text and charts are not drawn.
 */
package com.brireren.mixins;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.DebugScreenOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DebugScreenOverlay.class)
public class DebugHudMixin {
    
    @Inject(method = "showDebugScreen", at = @At("HEAD"), cancellable = true)
    private void forceDisableOriginalF3(CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }
    
    @Inject(method = "showNetworkCharts", at = @At("HEAD"), cancellable = true)
    private void forceDisablePacketCharts(CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }
    
    @Inject(method = "showProfilerChart", at = @At("HEAD"), cancellable = true)
    private void forceDisableRenderingChart(CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }
    
    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void blockVanillaDebugRender(GuiGraphicsExtractor context, CallbackInfo ci) {
        // Cancelling here skips the whole vanilla overlay pass; the mod's HUD is drawn instead
        // from the Gui hook in InGameHudMixin.
        ci.cancel();
    }
}

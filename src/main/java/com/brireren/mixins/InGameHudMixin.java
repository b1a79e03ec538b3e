/*
 * Drives the custom HUD from the game's Gui render pass. After the vanilla drawing (TAIL), each
 * frame reads the raw F3, F4 and T states from GLFW and compares F3 with the previous frame to
 * find press and release edges. A press of F3 alone calls handleF3KeyPress, and a release calls
 * resetF3KeyState. Static flags latch whether F4 or T was held together with F3, and rendering is
 * skipped from that moment until F3 is released.
 */
package com.brireren.mixins;

import com.brireren.EnhancedHudSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public class InGameHudMixin {
    
    /**
     * Previous frame's F3 state; comparing it with the current one yields the edges. It is static,
     * so it is shared by every Gui instance.
     */
    @Unique
    private static boolean lastF3KeyState = false;
    
    /**
     * Latched true when F4 is seen while F3 is down; it is cleared only when F3 is released.
     */
    @Unique
    private static boolean f4WasPressedWithF3 = false;
    
    @Unique
    private static boolean tWasPressedWithF3 = false;
    
    @Unique
    private static final int F3_KEY_CODE = GLFW.GLFW_KEY_F3;
    @Unique
    private static final int F4_KEY_CODE = GLFW.GLFW_KEY_F4;
    @Unique
    private static final int T_KEY_CODE = GLFW.GLFW_KEY_T;
    
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void onRender(GuiGraphicsExtractor context, DeltaTracker tickCounter, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        
        boolean isF3CurrentlyPressed = isF3KeyPressed();
        boolean isF4CurrentlyPressed = isF4KeyPressed();
        boolean isTCurrentlyPressed = isTKeyPressed();
        
        // Track F4/T key combinations
        if (isF3CurrentlyPressed && isF4CurrentlyPressed) {
            f4WasPressedWithF3 = true;
        }
        if (isF3CurrentlyPressed && isTCurrentlyPressed) {
            tWasPressedWithF3 = true;
        }
        
        // Handle F3 key state changes
        if (isF3CurrentlyPressed && !lastF3KeyState) {
            // F3 was just pressed
            if (!isF4CurrentlyPressed && !isTCurrentlyPressed) {
                // Fires once per hold: for example, on the frame F3 goes down alone,
                // lastF3KeyState is false and this runs, while on the following frames
                // lastF3KeyState is true and it does not.
                EnhancedHudSystem.handleF3KeyPress();
            } else {
                // F3 combined with F4 or T - ensure our HUD stays disabled
                if (isF4CurrentlyPressed) f4WasPressedWithF3 = true;
                if (isTCurrentlyPressed) tWasPressedWithF3 = true;
            }
        } else if (!isF3CurrentlyPressed && lastF3KeyState) {
            // F3 was just released - reset all states
            EnhancedHudSystem.resetF3KeyState();
            // Clearing both latches on release lets rendering resume on the same frame, since the
            // render check below runs after this.
            f4WasPressedWithF3 = false;
            tWasPressedWithF3 = false;
        }
        
        // Stored after the edge checks, so the next frame compares against this frame's value.
        lastF3KeyState = isF3CurrentlyPressed;
        
        // Render unless an F3+F4/T combination is active: the toggle notice always, the HUD only if enabled
        if (!f4WasPressedWithF3 && !tWasPressedWithF3) {
            EnhancedHudSystem.render(context, client);
        }
    }
    
    @Unique
    private boolean isF3KeyPressed() {
        Minecraft client = Minecraft.getInstance();
        // A missing window or any exception below counts as not pressed, which the edge logic then
        // treats as a release.
        if (client.getWindow() == null) return false;
        
        try {
            long windowHandle = client.getWindow().handle();
            // glfwGetKey reports the physical key directly, so this follows F3 itself, not any
            // rebinding of the debug key in the game's controls.
            return GLFW.glfwGetKey(windowHandle, F3_KEY_CODE) == GLFW.GLFW_PRESS;
        } catch (Exception e) {
            return false;
        }
    }
    
    @Unique
    private boolean isF4KeyPressed() {
        Minecraft client = Minecraft.getInstance();
        if (client.getWindow() == null) return false;
        
        try {
            long windowHandle = client.getWindow().handle();
            return GLFW.glfwGetKey(windowHandle, F4_KEY_CODE) == GLFW.GLFW_PRESS;
        } catch (Exception e) {
            return false;
        }
    }
    
    @Unique
    private boolean isTKeyPressed() {
        Minecraft client = Minecraft.getInstance();
        if (client.getWindow() == null) return false;
        
        try {
            long windowHandle = client.getWindow().handle();
            return GLFW.glfwGetKey(windowHandle, T_KEY_CODE) == GLFW.GLFW_PRESS;
        } catch (Exception e) {
            return false;
        }
    }
}

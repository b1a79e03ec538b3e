// Stand-in for Minecraft's client: hands out the render device of the game window's context.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();

    public static GpuDevice getDevice() {
        return DEVICE;
    }
}

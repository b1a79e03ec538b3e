// Stand-in for Minecraft's client: the render device, described by the current OpenGL context.
package com.mojang.blaze3d.systems;

import org.lwjgl.opengl.GL11;

public class GpuDevice {
    public String getRenderer() {
        return GL11.glGetString(GL11.GL_RENDERER);
    }

    public String getVendor() {
        return GL11.glGetString(GL11.GL_VENDOR);
    }

    public String getVersion() {
        return GL11.glGetString(GL11.GL_VERSION);
    }
}

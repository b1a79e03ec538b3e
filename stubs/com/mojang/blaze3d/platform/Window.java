// Stand-in for Minecraft's client: the game window, a real GLFW window with a current OpenGL context.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.MemoryUtil;

public class Window {
    private final long handle;
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int width, int height, int guiScale, String title) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start (is DISPLAY set?)");
        }
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        handle = GLFW.glfwCreateWindow(width, height, title, MemoryUtil.NULL, MemoryUtil.NULL);
        if (handle == MemoryUtil.NULL) {
            throw new IllegalStateException("GLFW could not open a window with an OpenGL context");
        }
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        // Integer division floors the scaled size once; Minecraft's window rounds a fraction up
        // and recomputes it when the GUI scale changes.
        guiScaledWidth = width / guiScale;
        guiScaledHeight = height / guiScale;
    }

    public long handle() {
        return handle;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}

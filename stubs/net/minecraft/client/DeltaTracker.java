// Stand-in for Minecraft's client: the frame's timing, handed to the GUI; the mod reads nothing from it.
package net.minecraft.client;

public class DeltaTracker {
}

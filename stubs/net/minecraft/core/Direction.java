// Stand-in for Minecraft: the horizontal directions, in the order of their yaw from 0° (south) in 90° steps.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    SOUTH, WEST, NORTH, EAST;

    public static Direction fromYRot(double yRot) {
        return values()[Math.floorMod((int) Math.floor(yRot / 90 + 0.5), 4)];
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}

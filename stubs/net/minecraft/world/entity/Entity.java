// Stand-in for Minecraft: an entity in the world, with its position and facing.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.Direction;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;

    /**
     * This stub only stores position and yaw; Minecraft's moveTo also sets pitch and old position.
     */
    public void moveTo(double x, double y, double z, float yRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public UUID getUUID() {
        return uuid;
    }

    public float getYRot() {
        return yRot;
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }
}

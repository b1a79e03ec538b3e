// Stand-in for Minecraft: an animal that grows up.
package net.minecraft.world.entity;

public class AgeableMob extends Entity {
}

// Stand-in for Minecraft: a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Entity;

public class Monster extends Entity {
}

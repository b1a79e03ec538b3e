// Stand-in for Minecraft: an item lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class ItemEntity extends Entity {
}

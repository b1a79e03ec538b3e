// Stand-in for Minecraft's client: the loaded world, holding its entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class ClientLevel {
    public final List<Entity> entities = new ArrayList<>();

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }
}

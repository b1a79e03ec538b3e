// Stand-in for Fabric API: registers a key mapping, so the host clicks it when its key is pressed.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        KeyMapping.ALL.add(keyMapping);
        return keyMapping;
    }
}

// Stand-in for Minecraft's client: a key mapping that counts the presses of its key until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    /** The registered mappings, which the host clicks when their key is pressed. */
    public static final List<KeyMapping> ALL = new ArrayList<>();

    public final String name;
    public final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = key;
    }

    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public enum Category {
        MISC
    }
}

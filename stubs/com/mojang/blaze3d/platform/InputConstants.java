// Stand-in for Minecraft's client: the kinds of input a key mapping can be bound to.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM
    }
}

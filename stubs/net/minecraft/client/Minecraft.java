// Stand-in for Minecraft's client: the game instance, its window, world and connection, filled in by the launcher.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public ClientLevel level;
    public Font font;
    public Gui gui;
    public Window window;
    public ServerData currentServer;
    public ClientPacketListener connection;
    public boolean localServer;
    /** The frames drawn in the last second. */
    public int fps;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public int getFps() {
        return fps;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public boolean isLocalServer() {
        return localServer;
    }
}

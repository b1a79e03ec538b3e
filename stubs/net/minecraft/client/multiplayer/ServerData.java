// Stand-in for Minecraft's client: the multiplayer server entry that the client is connected to.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;

    public ServerData(String ip) {
        this.ip = ip;
    }
}

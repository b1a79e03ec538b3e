// Stand-in for Minecraft's client: a player's tab-list entry.
package net.minecraft.client.multiplayer;

public class PlayerInfo {
    private final int latency;

    public PlayerInfo(int latency) {
        this.latency = latency;
    }

    public int getLatency() {
        return latency;
    }
}

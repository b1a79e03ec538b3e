// Stand-in for Minecraft's client: the connection to the server, with the players' tab-list entries.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    public final Map<UUID, PlayerInfo> players = new HashMap<>();

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }
}

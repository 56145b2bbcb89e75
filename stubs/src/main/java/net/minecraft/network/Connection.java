// Stand-in for Minecraft's Connection: a player's link to the server; disconnecting removes the player.
package net.minecraft.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Connection {
	private final ServerPlayer player;

	public Connection(ServerPlayer player) { this.player = player; }

	public void disconnect(Component reason) {
		MinecraftServer.LOGGER.info("{} lost connection: {}", player.getUUID(), reason.getString());
		player.discard();
	}
}

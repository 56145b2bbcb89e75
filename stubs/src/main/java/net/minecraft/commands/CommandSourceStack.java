// Stand-in for Minecraft's CommandSourceStack: who runs a command, in which level, with which permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class CommandSourceStack {
	private final ServerLevel level;
	private final int permissionLevel;

	public CommandSourceStack(ServerLevel level, int permissionLevel) {
		this.level = level;
		this.permissionLevel = permissionLevel;
	}

	public boolean hasPermission(int level) { return permissionLevel >= level; }

	public ServerLevel getLevel() { return level; }

	public Level getUnsidedLevel() { return level; }

	public MinecraftServer getServer() { return level.getServer(); }

	/**
	 * Only logs the message, whereas Minecraft sends it to the source and, if broadcastToAdmins is
	 * set, to operators.
	 */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { MinecraftServer.LOGGER.info(message.get().getString()); }
}

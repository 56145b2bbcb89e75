// Stand-in for Minecraft's ExecutionContext: runs the queued commands in order.
package net.minecraft.commands.execution;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.server.MinecraftServer;

public class ExecutionContext<T> {
	private final Deque<CommandContext<T>> commandQueue = new ArrayDeque<>();

	public void queue(CommandContext<T> command) { commandQueue.add(command); }

	/**
	 * This stub runs the whole queue with no command limit, whereas Minecraft stops once its
	 * command quota runs out.
	 */
	public void runCommandQueue() {
		for (CommandContext<T> command; (command = commandQueue.poll()) != null;) {
			try {
				command.getCommand().run(command);
			} catch (CommandSyntaxException e) {
				MinecraftServer.LOGGER.error(e.getMessage());
			}
		}
	}
}

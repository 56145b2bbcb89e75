// Stand-in for Minecraft's Commands: the server's dispatcher, running each parsed command through an execution queue.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;

import net.minecraft.commands.execution.ExecutionContext;
import net.minecraft.server.MinecraftServer;

public class Commands {
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	public static ArgumentBuilder<CommandSourceStack> literal(String name) { return new ArgumentBuilder<>(name, null); }

	public static ArgumentBuilder<CommandSourceStack> argument(String name, ArgumentType<?> type) { return new ArgumentBuilder<>(name, type); }

	public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

	/**
	 * Syntax errors only reach the server log here, whereas Minecraft reports them to the source
	 * as failure messages.
	 */
	public void performPrefixedCommand(CommandSourceStack source, String command) {
		try {
			CommandContext<CommandSourceStack> context = dispatcher.parse(command.startsWith("/") ? command.substring(1) : command, source);
			executeCommandInContext(source, execution -> execution.queue(context));
		} catch (CommandSyntaxException e) {
			MinecraftServer.LOGGER.error(e.getMessage());
		}
	}

	public static void executeCommandInContext(CommandSourceStack source, Consumer<ExecutionContext<CommandSourceStack>> contextConsumer) {
		ExecutionContext<CommandSourceStack> context = new ExecutionContext<>();
		contextConsumer.accept(context);
		context.runCommandQueue();
	}
}

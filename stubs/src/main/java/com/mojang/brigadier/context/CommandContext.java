// Stand-in for Brigadier's CommandContext: the source and parsed arguments of a command.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.Map;

public class CommandContext<S> {
	private final S source;
	private final Map<String, Object> arguments;
	private final Command<S> command;

	public CommandContext(S source, Map<String, Object> arguments, Command<S> command) {
		this.source = source;
		this.arguments = arguments;
		this.command = command;
	}

	public S getSource() { return source; }

	/**
	 * A missing name gives null here, whereas Brigadier throws IllegalArgumentException.
	 */
	public <V> V getArgument(String name, Class<V> type) { return type.cast(arguments.get(name)); }

	public Command<S> getCommand() { return command; }
}

// Stand-in for Brigadier's CommandDispatcher: matches a command line against literal and argument nodes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
	private final List<ArgumentBuilder<S>> roots = new ArrayList<>();

	public void register(ArgumentBuilder<S> command) { roots.add(command); }

	/**
	 * Brigadier's parse returns ParseResults and defers errors. This one throws at once and takes
	 * the first matching child, with no backtracking.
	 */
	public CommandContext<S> parse(String command, S source) throws CommandSyntaxException {
		Deque<String> reader = new ArrayDeque<>(List.of(command.trim().split(" +")));
		Map<String, Object> arguments = new HashMap<>();
		List<ArgumentBuilder<S>> children = roots;
		ArgumentBuilder<S> node = null;
		while (!reader.isEmpty()) {
			node = null;
			for (ArgumentBuilder<S> child : children) {
				if (!child.requirement.test(source))
					continue;
				if (child.type != null)
					arguments.put(child.name, child.type.parse(reader));
				else if (!child.name.equals(reader.peek()))
					continue;
				else
					reader.poll();
				node = child;
				break;
			}
			if (node == null)
				break;
			children = node.children;
		}
		if (node == null || node.command == null)
			throw new CommandSyntaxException("Unknown or incomplete command: " + command);
		return new CommandContext<>(source, arguments, node.command);
	}
}

// Stand-in for Brigadier's ArgumentType: parses an argument from the words of a command line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

@FunctionalInterface
public interface ArgumentType<T> {
	T parse(Deque<String> reader) throws CommandSyntaxException;
}

// Stand-in for Minecraft's EntityArgument: the selector @e or an entity's UUID.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class EntityArgument {
	public static ArgumentType<Predicate<Entity>> entities() {
		return reader -> {
			String word = reader.poll();
			if ("@e".equals(word))
				return entity -> true;
			try {
				UUID id = UUID.fromString(String.valueOf(word));
				return entity -> entity.getUUID().equals(id);
			} catch (IllegalArgumentException e) {
				throw new CommandSyntaxException("Invalid entity selector or UUID: " + word);
			}
		};
	}

	@SuppressWarnings("unchecked")
	public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		Predicate<Entity> selector = context.getArgument(name, Predicate.class);
		List<Entity> found = new ArrayList<>();
		for (ServerLevel level : context.getSource().getServer().getAllLevels())
			level.entities.values().stream().filter(selector).forEach(found::add);
		if (found.isEmpty())
			throw new CommandSyntaxException("No entity was found");
		return found;
	}
}

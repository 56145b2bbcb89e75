/*
 * Handles a command that lifts the quarantine from every entity a selector matches, then reports
 * to the sender. The manager is called with each entity's UUID before any message is sent. A
 * CommandSyntaxException is printed, and nothing is reported.
 */
package solbebex.failsafesystem.procedures;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import solbebex.failsafesystem.DBaRManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class UnquarantineEntityProcedure {
	public static void execute(CommandContext<CommandSourceStack> arguments) {
		try {
			Collection<? extends Entity> Entities = EntityArgument.getEntities(arguments, "Target");
			for (Entity entityiterator : Entities) {
				DBaRManager.UnquarantineEntity(entityiterator.getUUID());
			}
			// Up to five entities are listed one per line by UUID; six or more give one count
			// line, such as "Unquarantined 6 entities".
			if (Entities.size() <= 5){
				for (Entity entityiterator : Entities) {
					arguments.getSource().sendSuccess(() -> Component.literal("Unquarantined entity " + entityiterator.getUUID()), false);
				}
			} else {
				int Count = Entities.size();
				arguments.getSource().sendSuccess(() -> Component.literal("Unquarantined " + Count + " entities" ), false);
			}
		} catch (CommandSyntaxException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Handles a command that turns the safeguard on or off for every entity a selector matches, then
 * reports to the sender. All entities are updated before any message is sent. A
 * CommandSyntaxException from reading the arguments is printed, and the sender gets no reply.
 */
package solbebex.failsafesystem.procedures;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import solbebex.failsafesystem.DBaRManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class SafeguardEntityProcedure {
	public static void execute(CommandContext<CommandSourceStack> arguments) {
		try {
			boolean Status = BoolArgumentType.getBool(arguments, "Status");
			Collection<? extends Entity> Entities = EntityArgument.getEntities(arguments, "Target");
			for (Entity entityiterator : Entities) {
				DBaRManager.SetSafeguarded(entityiterator, Status);
			}
			String Verb = Status ? "enabled" : "disabled";
			// Five or fewer targets get one line each naming the UUID. Seven targets, for example,
			// give the single line "Safeguard enabled for 7 entities".
			if (Entities.size() <= 5){
				for (Entity entityiterator : Entities) {
					arguments.getSource().sendSuccess(() -> Component.literal("Safeguard " + Verb + " for entity " + entityiterator.getUUID()), false);
				}
			} else {
				int Count = Entities.size();
				arguments.getSource().sendSuccess(() -> Component.literal("Safeguard " + Verb + " for " + Count + " entities" ), false);
			}
		} catch (CommandSyntaxException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Registers /unquarantine for sources with permission level 2 or higher, with an entity branch
 * that takes a target selector and a block branch that takes a position. Each branch hands the
 * command context to its procedure, and the block branch also passes the source's level.
 */
package solbebex.failsafesystem.command;

import solbebex.failsafesystem.procedures.UnquarantineEntityProcedure;
import solbebex.failsafesystem.procedures.UnquarantineBlockPosProcedure;

import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.bus.api.SubscribeEvent;

import net.minecraft.world.level.Level;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.Commands;

@EventBusSubscriber
public class UnquarantineCommand {
	@SubscribeEvent
	public static void registerCommand(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.literal("unquarantine").requires(s -> s.hasPermission(2))
				.then(Commands.literal("entity").then(Commands.argument("Target", EntityArgument.entities()).executes(arguments -> {
					UnquarantineEntityProcedure.execute(arguments);
					// Each branch returns 0 as the command result, whatever the procedure did.
					return 0;
				}))).then(Commands.literal("block").then(Commands.argument("TargetPos", BlockPosArgument.blockPos()).executes(arguments -> {
					Level world = arguments.getSource().getUnsidedLevel();
					UnquarantineBlockPosProcedure.execute(world, arguments);
					return 0;
				}))));
	}
}

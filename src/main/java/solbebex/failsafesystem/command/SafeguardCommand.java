/*
 * Registers /safeguard for sources with permission level 2 or higher, with two branches. The
 * entity branch takes a target selector and the block branch takes a position, and each is
 * followed by a Boolean Status. The matching procedure reads these arguments from the context, and
 * the block branch also receives the source's level.
 */
package solbebex.failsafesystem.command;

import solbebex.failsafesystem.procedures.SafeguardEntityProcedure;
import solbebex.failsafesystem.procedures.SafeguardBlockPosProcedure;

import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.bus.api.SubscribeEvent;

import net.minecraft.world.level.Level;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.Commands;

import com.mojang.brigadier.arguments.BoolArgumentType;

@EventBusSubscriber
public class SafeguardCommand {
	@SubscribeEvent
	public static void registerCommand(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.literal("safeguard").requires(s -> s.hasPermission(2))
				.then(Commands.literal("entity").then(Commands.argument("Target", EntityArgument.entities()).then(Commands.argument("Status", BoolArgumentType.bool()).executes(arguments -> {
					SafeguardEntityProcedure.execute(arguments);
					// Each branch returns 0 as the command result, whatever the procedure did.
					return 0;
				})))).then(Commands.literal("block").then(Commands.argument("TargetPos", BlockPosArgument.blockPos()).then(Commands.argument("Status", BoolArgumentType.bool()).executes(arguments -> {
					Level world = arguments.getSource().getUnsidedLevel();
					SafeguardBlockPosProcedure.execute(world, arguments);
					return 0;
				})))));
	}
}

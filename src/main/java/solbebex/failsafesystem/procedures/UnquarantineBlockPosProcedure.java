/*
 * Handles a command that lifts the quarantine from one loaded block position and confirms it to
 * the sender. The position comes from the helper and the Level from the accessor. The manager is
 * called and the message is sent only when both are present.
 */
package solbebex.failsafesystem.procedures;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import solbebex.failsafesystem.DBaRManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;

public class UnquarantineBlockPosProcedure {
	public static void execute(LevelAccessor world, CommandContext<CommandSourceStack> arguments) {
		BlockPos Pos = commandParameterBlockPos(arguments, "TargetPos");
		// Only a Level, or a WorldGenLevel unwrapped to its Level, is accepted; any other accessor
		// leaves this null and the command does nothing.
		Level Lvl = world instanceof Level lvl ? lvl : world instanceof WorldGenLevel wgl ? wgl.getLevel() : null;
		if (Lvl != null && Pos != null) {
			DBaRManager.UnquarantinePosition(Lvl, Pos);
			arguments.getSource().sendSuccess(() -> Component.literal("Unquarantined block at " + Pos.getX() + ", " + Pos.getY() + ", " + Pos.getZ()), false);
		}
	}
	/**
	 * Unreadable or unloaded positions are printed and reported as null instead of being thrown,
	 * so the caller ends silently.
	 */
	private static BlockPos commandParameterBlockPos(CommandContext<CommandSourceStack> arguments, String parameter) {
		try {
			return BlockPosArgument.getLoadedBlockPos(arguments, parameter);
		} catch (CommandSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}
}

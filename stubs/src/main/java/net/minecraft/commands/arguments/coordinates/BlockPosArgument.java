// Stand-in for Minecraft's BlockPosArgument: three integer coordinates.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public final class BlockPosArgument {
	/**
	 * Only plain integers are parsed here, whereas Minecraft also accepts relative ~ and local ^
	 * coordinates.
	 */
	public static ArgumentType<BlockPos> blockPos() {
		return reader -> {
			try {
				return new BlockPos(Integer.parseInt(reader.poll()), Integer.parseInt(reader.poll()), Integer.parseInt(reader.poll()));
			} catch (NumberFormatException e) {
				throw new CommandSyntaxException("Expected three integer coordinates");
			}
		};
	}

	public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		BlockPos pos = context.getArgument(name, BlockPos.class);
		if (context.getSource().getLevel().getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) == null)
			throw new CommandSyntaxException("That position is not loaded");
		return pos;
	}
}

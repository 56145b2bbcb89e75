// Stand-in for Minecraft's Block: scheduled and random tick behaviour that other content defines.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
	private final BlockState defaultState = new BlockState(this);

	public BlockState defaultBlockState() { return defaultState; }

	/**
	 * Always false here, whereas Minecraft returns the flag set by randomTicks() in the block's
	 * properties.
	 */
	public boolean isRandomlyTicking(BlockState state) { return false; }

	public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { }

	public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { }
}

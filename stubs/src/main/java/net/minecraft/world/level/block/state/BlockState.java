// Stand-in for Minecraft's BlockState: a placed block, ticked through its block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;

public class BlockState {
	private final Block block;

	/**
	 * Unlike Minecraft's state, this one keeps only its block, with no property values.
	 */
	public BlockState(Block block) { this.block = block; }

	public Block getBlock() { return block; }

	public boolean isRandomlyTicking() { return block.isRandomlyTicking(this); }

	public void tick(ServerLevel level, BlockPos pos, RandomSource random) { block.tick(this, level, pos, random); }

	public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { block.randomTick(this, level, pos, random); }
}

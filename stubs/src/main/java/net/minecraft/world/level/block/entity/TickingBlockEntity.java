// Stand-in for Minecraft's TickingBlockEntity: a block entity's ticker, whose tick other content defines.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public interface TickingBlockEntity {
	void tick();

	BlockPos getPos();
}

// Stand-in for Minecraft's ServerLevel: each tick runs due block ticks, random ticks, entity ticks and block entity ticks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevel extends Level {
	private final MinecraftServer server;
	private final ServerChunkCache chunkSource = new ServerChunkCache();
	private final List<ScheduledTick> blockTicks = new ArrayList<>();
	private final RandomSource random = new RandomSource();
	private long gameTime;

	private record ScheduledTick(BlockPos pos, Block block, long time) { }

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
		super(dimension);
		this.server = server;
	}

	public MinecraftServer getServer() { return server; }

	public ServerChunkCache getChunkSource() { return chunkSource; }

	public LevelChunk getChunk(int x, int z) { return chunkSource.getChunk(x, z); }

	public Entity getEntity(UUID id) { return entities.get(id); }

	/**
	 * An unset position gives null here, not air as in Minecraft.
	 */
	public BlockState getBlockState(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4).blocks.get(pos); }

	public void setBlockAndUpdate(BlockPos pos, BlockState state) { getChunk(pos.getX() >> 4, pos.getZ() >> 4).blocks.put(pos, state); }

	public void scheduleTick(BlockPos pos, Block block, int delay) { blockTicks.add(new ScheduledTick(pos, block, gameTime + delay)); }

	public void tick(BooleanSupplier hasTimeLeft) {
		gameTime++;
		for (ScheduledTick due : List.copyOf(blockTicks)) {
			if (due.time() <= gameTime && blockTicks.remove(due))
				tickBlock(due.pos(), due.block());
		}
		for (LevelChunk chunk : List.copyOf(chunkSource.loaded.values()))
			tickChunk(chunk, 3);
		for (Entity entity : List.copyOf(entities.values())) {
			if (!entity.isRemoved())
				guardEntityTick(this::tickNonPassenger, entity);
		}
		tickBlockEntities();
	}

	public void tickNonPassenger(Entity entity) { entity.tick(); }

	/**
	 * randomTickSpeed is ignored, so every randomly ticking block is ticked on each call.
	 * Minecraft instead picks randomTickSpeed random blocks per chunk section.
	 */
	public void tickChunk(LevelChunk chunk, int randomTickSpeed) {
		for (Map.Entry<BlockPos, BlockState> block : List.copyOf(chunk.blocks.entrySet())) {
			if (block.getValue().isRandomlyTicking())
				block.getValue().randomTick(this, block.getKey(), random);
		}
	}

	private void tickBlock(BlockPos pos, Block block) {
		BlockState state = getBlockState(pos);
		if (state != null && state.getBlock() == block)
			state.tick(this, pos, random);
	}
}

// Stand-in for Minecraft's Level: a dimension's entities and block entity tickers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

public abstract class Level implements LevelAccessor {
	public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
	public final Map<UUID, Entity> entities = new LinkedHashMap<>();
	private final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();
	private final ResourceKey<Level> dimension;

	protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }

	public ResourceKey<Level> dimension() { return dimension; }

	public boolean addFreshEntity(Entity entity) {
		entity.level = this;
		entities.put(entity.getUUID(), entity);
		return true;
	}

	public void addBlockEntityTicker(TickingBlockEntity ticker) { blockEntityTickers.add(ticker); }

	protected void tickBlockEntities() {
		for (TickingBlockEntity ticker : List.copyOf(blockEntityTickers))
			ticker.tick();
	}

	/**
	 * Failures are wrapped in IllegalStateException here, whereas Minecraft builds a crash report
	 * and throws ReportedException.
	 */
	public <T extends Entity> void guardEntityTick(Consumer<T> consumerEntity, T entity) {
		try {
			consumerEntity.accept(entity);
		} catch (Throwable t) {
			throw new IllegalStateException("Ticking entity " + entity.getUUID(), t);
		}
	}
}

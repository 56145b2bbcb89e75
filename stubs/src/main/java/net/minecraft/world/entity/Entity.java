// Stand-in for Minecraft's Entity: a UUID, persistent data and a tick whose behaviour other content defines in baseTick.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Entity {
	private final UUID uuid = UUID.randomUUID();
	private final CompoundTag persistentData = new CompoundTag();
	public Level level;
	public int tickCount;
	private boolean removed;

	public UUID getUUID() { return uuid; }

	public CompoundTag getPersistentData() { return persistentData; }

	public boolean isRemoved() { return removed; }

	public void discard() {
		removed = true;
		if (level != null)
			level.entities.remove(uuid);
	}

	public void tick() {
		tickCount++;
		baseTick();
	}

	public void baseTick() { }
}

// Stand-in for Minecraft's ServerChunkCache: a level's loaded chunks, and those saved when unloaded.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
	final Map<Long, LevelChunk> loaded = new LinkedHashMap<>();
	private final Map<Long, LevelChunk> saved = new HashMap<>();

	private static long key(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }

	public LevelChunk getChunkNow(int x, int z) { return loaded.get(key(x, z)); }

	public LevelChunk getChunk(int x, int z) {
		return loaded.computeIfAbsent(key(x, z), key -> {
			LevelChunk chunk = saved.remove(key);
			if (chunk == null)
				return new LevelChunk();
			chunk.load();
			return chunk;
		});
	}

	/**
	 * Here the unloaded chunk object is kept for reload, whereas Minecraft saves the chunk to disk
	 * and reads it back.
	 */
	public void unload(int x, int z) {
		LevelChunk chunk = loaded.remove(key(x, z));
		if (chunk != null) {
			chunk.unload();
			saved.put(key(x, z), chunk);
		}
	}
}

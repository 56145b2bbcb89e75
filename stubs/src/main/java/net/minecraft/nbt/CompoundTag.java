// Stand-in for Minecraft's CompoundTag: named values.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
	private final Map<String, Object> tags = new HashMap<>();

	public void putBoolean(String key, boolean value) { tags.put(key, value); }

	public boolean getBoolean(String key) { return tags.get(key) instanceof Boolean value && value; }

	public void putString(String key, String value) { tags.put(key, value); }

	public String getString(String key) { return tags.get(key) instanceof String value ? value : ""; }

	public void putLongArray(String key, long[] value) { tags.put(key, value.clone()); }

	public long[] getLongArray(String key) { return tags.get(key) instanceof long[] value ? value.clone() : new long[0]; }

	public CompoundTag copy() {
		CompoundTag copy = new CompoundTag();
		// This stub shares the stored values, whereas Minecraft's copy copies each tag.
		copy.tags.putAll(tags);
		return copy;
	}
}

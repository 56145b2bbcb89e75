// Stand-in for Minecraft's LevelChunk: the blocks of a 16 x 16 column and its NeoForge data attachments.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.INBTSerializable;

@SuppressWarnings("unchecked")
public class LevelChunk {
	public final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
	private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
	private final Map<AttachmentType<?>, CompoundTag> savedAttachments = new HashMap<>();
	private boolean unsaved;

	public <T> T getData(Supplier<AttachmentType<T>> type) { return (T) attachments.computeIfAbsent(type.get(), attachment -> attachment.defaultValue().get()); }

	public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }

	public void unload() {
		if (unsaved) {
			savedAttachments.clear();
			// Serialization receives a null registry provider here, not the level's registry
			// access as in NeoForge.
			attachments.forEach((type, value) -> savedAttachments.put(type, ((INBTSerializable<CompoundTag>) value).serializeNBT(null)));
			unsaved = false;
		}
		attachments.clear();
	}

	public void load() {
		savedAttachments.forEach((type, tag) -> {
			INBTSerializable<CompoundTag> value = (INBTSerializable<CompoundTag>) type.defaultValue().get();
			value.deserializeNBT(null, tag);
			attachments.put(type, value);
		});
	}
}

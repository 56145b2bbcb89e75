package solbebex.failsafesystem;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * The set of safeguarded block positions within a single chunk, stored as a Data Attachment
 * on that chunk.
 */
public final class DBaRSafeguardData implements INBTSerializable<CompoundTag> {
	// Packed positions (BlockPos.asLong) of the safeguarded blocks in this chunk
	private final Set<Long> Positions = new HashSet<>();

	public boolean Contains(long PackedPos) {
		return Positions.contains(PackedPos);
	}

	public boolean Add(long PackedPos) {
		return Positions.add(PackedPos);
	}

	public boolean Remove(long PackedPos) {
		return Positions.remove(PackedPos);
	}

	public boolean IsEmpty() {
		return Positions.isEmpty();
	}

	@Override
	public CompoundTag serializeNBT(HolderLookup.Provider Provider) {
		CompoundTag Tag = new CompoundTag();

		// Unbox the positions into a primitive array for putLongArray
		long[] Arr = new long[Positions.size()];
		int i = 0;
		for (long P : Positions)
			Arr[i++] = P;

		Tag.putLongArray("Positions", Arr);
		return Tag;
	}

	@Override
	public void deserializeNBT(HolderLookup.Provider Provider, CompoundTag NBT) {
		// Cleared first so loading replaces the existing set instead of merging into it. A missing
		// "Positions" tag reads as an empty array and yields an empty set.
		Positions.clear();
		for (long P : NBT.getLongArray("Positions")) {
			Positions.add(P);
		}
	}
}

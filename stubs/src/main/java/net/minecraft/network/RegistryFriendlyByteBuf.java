// Stand-in for Minecraft's RegistryFriendlyByteBuf: a packet's contents, written and read in order.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.nbt.CompoundTag;

public class RegistryFriendlyByteBuf {
	private final Deque<CompoundTag> contents = new ArrayDeque<>();

	public RegistryFriendlyByteBuf writeNbt(CompoundTag tag) {
		contents.add(tag.copy());
		return this;
	}

	public CompoundTag readNbt() { return contents.poll(); }
}

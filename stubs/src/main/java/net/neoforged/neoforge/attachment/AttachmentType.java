// Stand-in for NeoForge's AttachmentType: how a data attachment's default value is made; its value saves itself as NBT.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public record AttachmentType<T>(Supplier<T> defaultValue) {
	public static <S extends INBTSerializable<CompoundTag>> Builder<S> serializable(Supplier<S> defaultValueSupplier) { return new Builder<>(defaultValueSupplier); }

	public record Builder<T>(Supplier<T> defaultValue) {
		public AttachmentType<T> build() { return new AttachmentType<>(defaultValue); }
	}
}

// Stand-in for Minecraft's HolderLookup: the registries handed to serializers, none needed here.
package net.minecraft.core;

public interface HolderLookup {
	interface Provider { }
}

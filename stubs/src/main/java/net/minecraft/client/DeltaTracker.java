// Stand-in for Minecraft's DeltaTracker: the frame's partial tick, unused by the console renderer.
package net.minecraft.client;

public interface DeltaTracker {
	DeltaTracker ZERO = new DeltaTracker() { };
}

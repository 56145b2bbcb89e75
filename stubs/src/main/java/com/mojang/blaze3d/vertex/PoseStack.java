// Stand-in for Minecraft's PoseStack: the console renderer has no transforms.
package com.mojang.blaze3d.vertex;

public class PoseStack {
	public void pushPose() { }

	public void popPose() { }

	public void scale(float x, float y, float z) { }
}

// Stand-in for Minecraft's Window: a fixed-size game window.
package com.mojang.blaze3d.platform;

public class Window {
	public int getGuiScaledWidth() { return 427; }
}

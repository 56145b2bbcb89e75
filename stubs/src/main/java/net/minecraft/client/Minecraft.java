// Stand-in for Minecraft's client: each frame renders the registered GUI layers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

public class Minecraft {
	private static Minecraft instance;
	public final Font font = new Font();
	private final Window window = new Window();
	public Player player;

	public Minecraft() { instance = this; }

	public static Minecraft getInstance() { return instance; }

	public Window getWindow() { return window; }

	/**
	 * renderLevel is ignored, and only the registered GUI layers are drawn, with no world.
	 */
	public void runTick(boolean renderLevel) {
		GuiGraphics graphics = new GuiGraphics();
		for (LayeredDraw.Layer layer : RegisterGuiLayersEvent.LAYERS.values())
			layer.render(graphics, DeltaTracker.ZERO);
	}
}

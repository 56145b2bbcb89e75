// Stand-in for Minecraft's ClientTooltipComponent: a part of a tooltip drawn on the client.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public interface ClientTooltipComponent {
	int getHeight();

	int getWidth(Font font);

	default void renderImage(Font font, int x, int y, GuiGraphics guiGraphics) { }
}

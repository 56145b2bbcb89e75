/*
 * Client-side tooltip piece that draws a single item stack as an icon, taking the stack from the
 * ImageTooltipData it is built from and reserving a fixed 20 by 20 area for it.
 */
package solbebex.failsafesystem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.item.ItemStack;

public class ImageClientTooltipComponent implements ClientTooltipComponent
{
	private final ItemStack ItemInstance;
	
	public ImageClientTooltipComponent(ImageTooltipData Data)
	{
		ItemInstance = Data.Stack();
	}
	
	@Override
	public int getHeight()
	{
		return 20;
	}
	
	@Override
	public int getWidth(Font FontInstance)
	{
		return 20;
	}
	
	@Override
	public void renderImage(Font FontInstance, int X, int Y, GuiGraphics GraphicsInstance)
	{
		// Draws the stored stack with its corner at the position the tooltip passes in, inside the
		// 20 by 20 space reported above.
		GraphicsInstance.renderFakeItem(ItemInstance, X, Y);
	}
}

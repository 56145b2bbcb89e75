// Stand-in for Minecraft's GuiGraphics: prints what it draws to the console.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

public class GuiGraphics {
	private final PoseStack pose = new PoseStack();

	public PoseStack pose() { return pose; }

	public void fill(int minX, int minY, int maxX, int maxY, int color) { System.out.printf("[GUI] fill %d, %d to %d, %d in %08X%n", minX, minY, maxX, maxY, color); }

	public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
		System.out.printf("[GUI] text \"%s\" at %d, %d in %08X%n", text, x, y, color);
		return x + font.width(text);
	}

	public void renderFakeItem(ItemStack stack, int x, int y) { System.out.printf("[GUI] item %s at %d, %d%n", stack.item(), x, y); }

	/**
	 * Lines go straight at x, y, with no background or mouse offset, unlike Minecraft's tooltip.
	 */
	public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
		for (int i = 0; i < lines.size(); i++)
			drawString(font, lines.get(i).getString(), x, y + i * font.lineHeight, 0xFFFFFFFF, true);
		image.ifPresent(data -> {
			ClientTooltipComponent component = RegisterClientTooltipComponentFactoriesEvent.FACTORIES.get(data.getClass()).apply(data);
			System.out.printf("[GUI] tooltip image %d x %d%n", component.getWidth(font), component.getHeight());
			component.renderImage(font, x, y + lines.size() * font.lineHeight, this);
		});
	}
}

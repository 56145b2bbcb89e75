package solbebex.failsafesystem;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Carries one item stack as tooltip data for the client image component to draw.
 */
public record ImageTooltipData(ItemStack Stack) implements TooltipComponent {}

// Stand-in for Minecraft's TooltipComponent: data for a tooltip's image.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}

// Stand-in for Minecraft's ItemStack: an item by name.
package net.minecraft.world.item;

/**
 * Equal by item name here, unlike Minecraft's ItemStack, which compares by identity.
 */
public record ItemStack(String item) {
}

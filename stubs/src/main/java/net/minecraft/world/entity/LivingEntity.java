// Stand-in for Minecraft's LivingEntity: an entity with health.
package net.minecraft.world.entity;

/**
 * setHealth does not clamp here, unlike Minecraft, which clamps to zero through max health.
 */
public class LivingEntity extends Entity {
	private float health = 20.0F;

	public float getHealth() { return health; }

	public void setHealth(float health) { this.health = health; }
}

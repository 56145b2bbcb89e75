/*
 * Cancels Entity.tick at its head whenever the entity's UUID is quarantined, so a quarantined
 * entity does no tick work on any path that calls this method.
 */
package solbebex.failsafesystem.mixin;

import solbebex.failsafesystem.DBaRManager;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityCatchMixin
{
	@Inject(method = "tick", at = @At("HEAD"), cancellable = true)
	private void DBaR_GuardEntry(CallbackInfo CI)
	{
		Entity Self = (Entity) (Object) this;
		if (DBaRManager.IsQuarantined(Self.getUUID()))
		{
			CI.cancel();
		}
	}
}

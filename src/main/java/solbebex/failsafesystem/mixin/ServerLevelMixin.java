/*
 * Wraps the tick of each non-passenger entity on the server level. No quarantine check runs before
 * ticking; grace and health are sampled first. On failure, unless the entity is safeguarded or in
 * grace with health above zero, a stack overflow disconnects a player or quarantines any other
 * entity. Other throwables are logged and quarantine the entity.
 */
package solbebex.failsafesystem.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import solbebex.failsafesystem.DBaRLog;
import solbebex.failsafesystem.DBaRManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin
{
	@WrapOperation(
		method = "tickNonPassenger",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/entity/Entity;tick()V"
		)
	)
	
	private void DBaR_GuardedTick(Entity E, Operation<Void> Original)
	{
		boolean InGrace = DBaRManager.TouchEntityAndCheckGrace(E);
		// A non-living entity never counts as health-depleted, so only its safeguard or grace can
		// spare it.
		boolean HealthDepleted = E instanceof LivingEntity Living && Living.getHealth() <= 0.0f;
		
		try
		{
			Original.call(E);
		}
		catch (StackOverflowError SOE)
		{
			if (!HealthDepleted && (DBaRManager.IsSafeguarded(E) || InGrace)) return;
			// Players are disconnected rather than quarantined, and this branch neither logs nor
			// notifies the client.
			if (E instanceof ServerPlayer SP)
			{
				SP.connection.disconnect(Component.literal("Disconnected: recursive procedure fault"));
			}
			else
			{
				DBaRManager.Quarantine(E.getUUID(), "Stack overflow in tick — likely runaway recursive procedure");
			}
		}
		catch (Throwable T)
		{
			if (!HealthDepleted && (DBaRManager.IsSafeguarded(E) || InGrace)) return;
			DBaRLog.Warn("Entity tick exception on " + E.getUUID() + " — quarantining", T);
			DBaRManager.Quarantine(E.getUUID(), "Exception in entity tick: " + T.getClass().getSimpleName());
			DBaRManager.NotifyClient();
		}
	}
}

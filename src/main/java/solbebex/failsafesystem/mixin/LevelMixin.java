/*
 * Wraps the consumer call inside the level's guarded entity tick so that a throwable from one
 * entity's tick is handled here. Quarantined entities are skipped before the call; otherwise grace
 * and health are sampled first. Any failure then quarantines the entity unless it is safeguarded
 * or in grace.
 */
package solbebex.failsafesystem.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Consumer;

import solbebex.failsafesystem.DBaRLog;
import solbebex.failsafesystem.DBaRManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Level.class)
public abstract class LevelMixin
{
	@WrapOperation(
		method = "guardEntityTick",
		at = @At(
			value = "INVOKE",
			target = "Ljava/util/function/Consumer;accept(Ljava/lang/Object;)V"
		)
	)
	
	private void UF_GuardedEntityTick(Consumer<?> TickConsumer, Object EntityObj, Operation<Void> Original)
	{
		Entity E = (Entity) EntityObj;
		
		if (DBaRManager.IsQuarantined(E.getUUID()))
		{
			return;
		}
		
		boolean InGrace = DBaRManager.TouchEntityAndCheckGrace(E);
		// Sampled before the tick runs: an entity whose health is already at zero or below is
		// quarantined on failure, even if it is safeguarded or in grace.
		boolean HealthDepleted = E instanceof LivingEntity Living && Living.getHealth() <= 0.0f;
		
		try
		{
			Original.call(TickConsumer, EntityObj);
		}
		catch (StackOverflowError SOE)
		{
			// Unlike the general exception branch, a stack overflow quarantines without logging.
			if (!HealthDepleted && (DBaRManager.IsSafeguarded(E) || InGrace)) return;
			DBaRManager.Quarantine(E.getUUID(), "Stack overflow in entity tick");
			DBaRManager.NotifyClient();
		}
		catch (Throwable T)
		{
			if (!HealthDepleted && (DBaRManager.IsSafeguarded(E) || InGrace)) return;
			DBaRLog.Warn("Entity tick exception caught — quarantining " + E.getUUID(), T);
			DBaRManager.Quarantine(E.getUUID(), "Exception in entity tick: " + T.getClass().getSimpleName());
			DBaRManager.NotifyClient();
		}
	}
}

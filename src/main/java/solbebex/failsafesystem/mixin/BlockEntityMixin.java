/*
 * Wraps each block entity tick in the level's tick loop so that a throwable from one block entity
 * is handled here instead of escaping the loop. Quarantined positions are skipped before the tick
 * runs; otherwise grace is checked, the tick runs, and each failure is either dropped, quarantined
 * at once or counted.
 */
package solbebex.failsafesystem.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import solbebex.failsafesystem.DBaRLog;
import solbebex.failsafesystem.DBaRManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Level.class)
public abstract class BlockEntityMixin
{
	@WrapOperation(
		method = "tickBlockEntities",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/level/block/entity/TickingBlockEntity;tick()V"
		)
	)
	
	private void DBaR_GuardedBlockEntityTick(TickingBlockEntity TBE, Operation<Void> Original)
	{
		Level Self = (Level) (Object) this;
		BlockPos Pos = TBE.getPos();
		
		if (DBaRManager.IsPositionQuarantined(Self, Pos))
		{
			return;
		}
		
		boolean InGrace = DBaRManager.TouchBlockEntityAndCheckGrace(Self, Pos);
		
		try
		{
			Original.call(TBE);
		}
		catch (StackOverflowError SOE)
		{
			// A safeguarded or in-grace position swallows the overflow silently; otherwise a
			// single overflow quarantines the position at once.
			if (DBaRManager.IsPositionSafeguarded(Self, Pos) || InGrace) return;
			DBaRManager.QuarantinePosition(Self, Pos, "Stack overflow in block entity tick at " + Pos);
		}
		catch (Throwable T)
		{
			if (DBaRManager.IsPositionSafeguarded(Self, Pos) || InGrace) return;
			boolean NowQuarantined = DBaRManager.RecordBlockEntityFailure(
				Self, Pos,
				"Repeated exception in block entity tick at " + Pos + " (" + T.getClass().getSimpleName() + ")"
			);
			// A failure that has not yet led to quarantine is only logged, so the block entity
			// keeps ticking on later passes.
			if (!NowQuarantined)
			{
				DBaRLog.Warn("Non-fatal block entity tick exception at " + Pos, T);
			}
		}
	}
}

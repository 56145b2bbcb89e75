/*
 * Wraps each random block tick made during chunk ticking so that errors from one block are
 * contained here. Quarantined positions are skipped, and grace is checked before the tick.
 * Failures are then handled by kind: a stack overflow quarantines the position, an out-of-memory
 * error goes to the OOM handler and quarantines the position in every case, and any other
 * throwable is only logged and reported to the client.
 */
package solbebex.failsafesystem.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import solbebex.failsafesystem.DBaRLog;
import solbebex.failsafesystem.DBaRManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ServerLevel.class)
public class BlockRandomTickMixin
{
	@WrapOperation(
		method = "tickChunk",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/level/block/state/BlockState;randomTick(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V"
		)
	)
	
	private void DBaR_GuardedBlockRandomTick(
		BlockState State,
		ServerLevel Level,
		BlockPos Pos,
		RandomSource Rand,
		Operation<Void> Original)
	{
		if (DBaRManager.IsPositionQuarantined(Level, Pos))
		{
			return;
		}
		
		boolean InGrace = DBaRManager.TouchBlockTickAndCheckGrace(Level, Pos);
		
		try
		{
			Original.call(State, Level, Pos, Rand);
		}
		catch (StackOverflowError SOE)
		{
			if (DBaRManager.IsPositionSafeguarded(Level, Pos) || InGrace) return;
			DBaRManager.QuarantinePosition(Level, Pos, "Stack overflow in random tick (" + State.getBlock() + ")");
		}
		catch (OutOfMemoryError OOM)
		{
			// Grace and safeguards are not consulted here. When HandleOom returns false, the error
			// is rethrown, but only after quarantine and client notification have run, so those
			// side effects happen either way.
			boolean Recover = DBaRManager.HandleOom(OOM);
			DBaRLog.Warn("OOM in random tick at " + Pos + " — " + (Recover ? "reserve freed, continuing" : "rapid repeat, propagating"), OOM);
			DBaRManager.QuarantinePosition(Level, Pos, "OOM in random tick");
			DBaRManager.NotifyClient();
			if (!Recover) throw OOM;
		}
		catch (Throwable T)
		{
			// Other exceptions never quarantine here, so the same block can fail again on its next
			// random tick.
			if (DBaRManager.IsPositionSafeguarded(Level, Pos) || InGrace) return;
			DBaRLog.Warn("Unexpected exception in random tick at " + Pos + " (" + State.getBlock() + ")", T);
			DBaRManager.NotifyClient();
		}
	}
}

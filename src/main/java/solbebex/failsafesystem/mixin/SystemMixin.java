/*
 * Wraps the whole per-tick server call in the main server loop so that nothing thrown during a
 * tick ends the loop. The only exception is an out-of-memory error that the OOM handler declines
 * to recover from.
 */
package solbebex.failsafesystem.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.BooleanSupplier;

import solbebex.failsafesystem.DBaRLog;
import solbebex.failsafesystem.DBaRManager;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(MinecraftServer.class)
public abstract class SystemMixin
{
	@WrapOperation(
		method = "runServer",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/server/MinecraftServer;tickServer(Ljava/util/function/BooleanSupplier;)V"
		)
	)
	
	private void DBaR_GuardedServerTick(MinecraftServer Server, BooleanSupplier IsRunning, Operation<Void> Original)
	{
		try
		{
			Original.call(Server, IsRunning);
		}
		catch (OutOfMemoryError OOM)
		{
			// The client is notified before any rethrow, so the warning goes out even when the
			// error propagates.
			boolean Recover = DBaRManager.HandleOom(OOM);
			DBaRLog.Warn("OOM escaped server tick — " + (Recover ? "reserve freed, continuing" : "rapid repeat, propagating"), OOM);
			DBaRManager.NotifyClient();
			if (!Recover) throw OOM;
		}
		catch (Throwable T)
		{
			// Every other throwable, errors such as stack overflows included, is logged and
			// swallowed, and the loop proceeds to its next tick.
			DBaRLog.Warn("Unhandled exception escaped server tick — suppressed by Ultima Failsafe, server continuing", T);
			DBaRManager.NotifyClient();
		}
	}
}

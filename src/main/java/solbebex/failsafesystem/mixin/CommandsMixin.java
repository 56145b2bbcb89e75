package solbebex.failsafesystem.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import solbebex.failsafesystem.DBaRLog;
import solbebex.failsafesystem.DBaRManager;

import net.minecraft.commands.Commands;
import net.minecraft.commands.execution.ExecutionContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Wraps runCommandQueue() inside executeCommandInContext() so that commands run through this path are covered
 * regardless of which call site initiated them.
 *
 * <p>Stack overflows and other throwables abort the current command queue instead of reaching the caller. An OOM is
 * rethrown only when HandleOom reports that recovery is not possible.
 */
@Mixin(Commands.class)
public class CommandsMixin
{
	@WrapOperation(
		method = "executeCommandInContext",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/commands/execution/ExecutionContext;runCommandQueue()V"
		)
	)
	
	private static void DBaR_GuardedCommandExecution(ExecutionContext<?> Ctx, Operation<Void> Original)
	{
		// No position or entity is involved, so nothing is quarantined; each failure only logs and
		// notifies.
		try
		{
			Original.call(Ctx);
		}
		catch (StackOverflowError SOE)
		{
			// Returning normally makes the caller see runCommandQueue as finished.
			DBaRLog.Warn("SOE in command execution — command aborted", SOE);
			DBaRManager.NotifyClient();
		}
		catch (OutOfMemoryError OOM)
		{
			// Try recovery first so the server is in a usable state before we surface anything.
			boolean Recover = DBaRManager.HandleOom(OOM);
			DBaRLog.Warn("OOM in command execution — " + (Recover ? "reserve freed, continuing" : "rapid repeat, propagating"), OOM);
			DBaRManager.NotifyClient();
			// Rethrown last, so the log entry and client notice still happen when the error
			// propagates.
			if (!Recover) throw OOM;
		}
		catch (Throwable T)
		{
			DBaRLog.Warn("Uncaught exception in command execution — command aborted", T);
			DBaRManager.NotifyClient();
		}
	}
}

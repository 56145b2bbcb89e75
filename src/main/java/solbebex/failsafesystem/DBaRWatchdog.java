package solbebex.failsafesystem;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.util.thread.SidedThreadGroups;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Watches the server thread for a hard hang — a single tick that never returns at all,
 * which nothing running on the server thread itself can detect.
 *
 * A dedicated daemon thread polls how long it has been since the last tick started and,
 * once that exceeds the limit, logs a stack dump of the server thread and notifies the
 * client overlay.
 */
@EventBusSubscriber
public final class DBaRWatchdog {

	/**
	 * A stuck tick is first reported after 10 s, then every 15 s while it stays stuck, checked
	 * every 2 s. A hang therefore shows up after roughly 10-12 s, with repeats about 15-17 s
	 * apart.
	 */
	private static final long WARN_AFTER_MS = 10_000;
	private static final long REDUMP_EVERY_MS = 15_000;
	private static final long POLL_INTERVAL_MS = 2_000;

	/**
	 * Volatile because the server thread writes these and the watchdog thread reads them. The -1
	 * start is never compared, because Active is false until the first tick.
	 */
	private static volatile long LastTickStart = -1L;
	private static volatile boolean Active = false;
	private static Thread WatchdogThread;

	@SubscribeEvent
	public static void OnServerTickStart(ServerTickEvent.Pre Event) {
		// Set on every tick start, so a server started again in the same JVM turns watching back
		// on.
		Active = true;
		LastTickStart = System.currentTimeMillis();
		// Synchronized and returns early once started, so one watchdog thread serves every server
		// run in the JVM.
		EnsureStarted();
	}

	@SubscribeEvent
	public static void OnServerStopping(ServerStoppingEvent Event) {
		// The thread is not stopped here; it idles until the next tick sets Active again.
		Active = false;
	}

	private static synchronized void EnsureStarted() {
		if (WatchdogThread != null) return;

		WatchdogThread = new Thread(DBaRWatchdog::Run, "UltimaFailsafe-Watchdog");
		WatchdogThread.setDaemon(true); // Must not keep the JVM alive on shutdown
		WatchdogThread.start();
	}

	private static void Run() {
		long LastDumpAt = -1L;
		while (true) {
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException Ignored) {
				return;
			}

			if (!Active) {
				// No server running - nothing to watch
				LastDumpAt = -1L;
				continue;
			}

			long Stalled = System.currentTimeMillis() - LastTickStart;
			if (Stalled < WARN_AFTER_MS) {
				LastDumpAt = -1L; // Back to normal - arm for the next stuck tick
			} else {
				long Now = System.currentTimeMillis();
				// Throttles repeat dumps for a tick that is still stuck.
				if (LastDumpAt != -1L && (Now - LastDumpAt) < REDUMP_EVERY_MS) continue;

				DumpServerThread(Stalled);
				LastDumpAt = Now;
				DBaRManager.NotifyClient();
			}
		}
	}

	private static void DumpServerThread(long StalledMs) {
		Thread Server = FindServerThread();

		StringBuilder SB = new StringBuilder();
		SB.append("Server thread has not started a new tick in ").append(StalledMs)
		.append("ms — likely an infinite loop or deadlock in a mixin or procedure.");

		if (Server != null) {
			SB.append(" Stack trace:\n");
			for (StackTraceElement El : Server.getStackTrace()) {
				SB.append("\tat ").append(El).append('\n');
			}
		} else {
			SB.append(" (could not locate the server thread to dump its stack)");
		}
		DBaRLog.Warn(SB.toString());
	}

	private static Thread FindServerThread() {
		// Buffer sized from the server thread group's live count, plus headroom for
		// threads started in the meantime.
		Thread[] Threads = new Thread[Math.max(16, SidedThreadGroups.SERVER.activeCount() + 8)];
		// enumerate writes at most Threads.length entries and returns how many it wrote, so any
		// threads past the buffer are skipped.
		int Count = SidedThreadGroups.SERVER.enumerate(Threads, true);
		for (int i = 0; i < Count; i++) {
			// Matched by thread name only; if none matches, the dump says so instead of including
			// a stack.
			if (Threads[i] != null && "Server thread".equals(Threads[i].getName())) return Threads[i];
		}
		return null;
	}

	private DBaRWatchdog() {
	}
}

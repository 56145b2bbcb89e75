/*
 * Runs the server loop on its own thread and checks how the mod handles failures that escape a
 * tick. An exception, or a first OutOfMemoryError, is logged and the loop carries on, but a second
 * OutOfMemoryError in quick succession ends the loop. A task that hangs the server thread is
 * reported by a watchdog, which logs that thread's stack and calls OnCrashIntercepted.
 */
package solbebex.failsafesystem;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


import org.junit.jupiter.api.Test;

class ServerLoopTest extends Game {
	@Test
	void ErrorsEscapingATickAreSuppressedUntilARepeatedOutOfMemory() throws Throwable {
		Thread.sleep(1600); // past the retry window of any earlier out-of-memory error
		Thread Loop = Server.start();
		String Log = Output(() -> {
			Server.execute(() -> {
				throw new IllegalStateException("faulty tick");
			});
			Server.execute(() -> {
				throw new OutOfMemoryError("first");
			});
			Thread.sleep(300);
			// If the tick count rises across this 300 ms gap, the loop has survived both errors
			// queued above.
			int Ticks = Server.getTickCount();
			Thread.sleep(300);
			assertTrue(Server.getTickCount() > Ticks);
			Server.execute(() -> {
				throw new OutOfMemoryError("second");
			});
			Loop.join(5000);
		});
		assertTrue(Log.contains("Unhandled exception escaped server tick — suppressed by Ultima Failsafe, server continuing"));
		assertTrue(Log.contains("OOM escaped server tick — reserve freed, continuing"));
		assertTrue(Log.contains("OOM escaped server tick — rapid repeat, propagating"));
		assertFalse(Loop.isAlive());
	}

	@Test
	void WatchdogDumpsTheStackOfAHangingServerThreadAndNotifiesTheClient() throws Throwable {
		CountDownLatch Notified = new CountDownLatch(1), Released = new CountDownLatch(1);
		Runnable Overlay = DBaRManager.OnCrashIntercepted;
		Thread Loop = Server.start();
		String Log = Output(() -> {
			while (Server.getTickCount() == 0)
				Thread.sleep(10);
			// The callback is swapped only after the first tick has run, so the hang below is what
			// triggers it. The original callback is restored once output capture ends.
			DBaRManager.OnCrashIntercepted = Notified::countDown;
			Server.execute(() -> {
				try {
					Released.await();
				} catch (InterruptedException E) {
				}
			});
			assertTrue(Notified.await(15, TimeUnit.SECONDS));
			Released.countDown();
			Server.halt(false);
			Loop.join();
		});
		DBaRManager.OnCrashIntercepted = Overlay;
		assertTrue(Log.contains("Server thread has not started a new tick in"));
		// The dumped stack must include this test's lambda, the frame blocked on Released.
		assertTrue(Log.contains("solbebex.failsafesystem.ServerLoopTest.lambda$"), Log);
	}
}

package solbebex.failsafesystem;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/**
 * The faulty block ticks in one of two ways, picked by the RandomTicking flag.
 */
class BlockGuardTest extends Game {
	/** Places a block whose scheduled tick (rescheduled each tick), or else random tick, runs the fault. */
	void Place(BlockPos Pos, boolean RandomTicking, Runnable Fault) {
		Block Faulty = new Block() {
			public boolean isRandomlyTicking(BlockState State) {
				return RandomTicking;
			}

			public void tick(BlockState State, ServerLevel Lvl, BlockPos At, RandomSource Random) {
				// The block reschedules itself before the fault runs, because the fault throws and
				// any later line would never run. Without this, a scheduled block would fail only
				// once.
				Lvl.scheduleTick(At, this, 1);
				Fault.run();
			}

			public void randomTick(BlockState State, ServerLevel Lvl, BlockPos At, RandomSource Random) {
				Fault.run();
			}
		};
		Level.setBlockAndUpdate(Pos, Faulty.defaultBlockState());
		// A random-ticking block gets no scheduled tick, so only the random tick path sees its
		// fault.
		if (!RandomTicking)
			Level.scheduleTick(Pos, Faulty, 1);
	}

	static void Fail() {
		throw new IllegalStateException("faulty block");
	}

	static void Starve() {
		throw new OutOfMemoryError("faulty block");
	}

	@Test
	void FaultyBlockEntityQuarantinedAtItsFifthFailureThenSkipped() throws Throwable {
		BlockPos Pos = new BlockPos(1, 64, 1);
		AtomicInteger Ticks = new AtomicInteger();
		Level.addBlockEntityTicker(Ticker(Pos, () -> {
			Ticks.incrementAndGet();
			Fail();
		}));
		// The ticker has failed 9 times here, which is logged but not yet enough to quarantine it.
		String Log = Output(() -> Tick(Server, 9));
		assertTrue(Log.contains("Non-fatal block entity tick exception at " + Pos));
		assertFalse(DBaRManager.IsPositionQuarantined(Level, Pos));
		Tick(Server, 3);
		assertTrue(DBaRManager.IsPositionQuarantined(Level, Pos));
		// The ticker ran 10 times over 12 server ticks, so quarantine made the last two ticks skip
		// it.
		assertEquals(10, Ticks.get());
	}

	@Test
	void BlockEntityOverflowQuarantinesAtOnceUnlessSafeguarded() {
		BlockPos Overflowing = new BlockPos(2, 64, 2), Guarded = new BlockPos(3, 64, 3);
		DBaRManager.SetPositionSafeguarded(Level, Guarded, true);
		Level.addBlockEntityTicker(Ticker(Overflowing, Game::Overflow));
		Level.addBlockEntityTicker(Ticker(Guarded, BlockGuardTest::Fail));
		// After 5 ticks the overflow has not yet quarantined the position; by 15 ticks it has.
		Tick(Server, 5);
		assertFalse(DBaRManager.IsPositionQuarantined(Level, Overflowing));
		Tick(Server, 10);
		assertTrue(DBaRManager.IsPositionQuarantined(Level, Overflowing));
		// The safeguarded position keeps failing but is never quarantined.
		assertFalse(DBaRManager.IsPositionQuarantined(Level, Guarded));
	}

	@Test
	void ThrowingBlockTicksAreLoggedAndNotified() throws Throwable {
		BlockPos Scheduled = new BlockPos(16, 64, 0), Random = new BlockPos(17, 64, 0);
		Place(Scheduled, false, BlockGuardTest::Fail);
		Place(Random, true, BlockGuardTest::Fail);
		String Log = Output(() -> Tick(Server, 7));
		assertTrue(Log.contains("Unexpected exception in block tick at " + Scheduled));
		assertTrue(Log.contains("Unexpected exception in random tick at " + Random));
		assertTrue(WarningShown());
		// A throwing scheduled tick is logged and triggers the warning, yet after 7 ticks its
		// position is still not quarantined.
		assertFalse(DBaRManager.IsPositionQuarantined(Level, Scheduled));
	}

	@Test
	void OverflowOrOutOfMemoryQuarantinesAndARepeatedOutOfMemoryPropagates() throws Throwable {
		Thread.sleep(1600); // past the retry window of any earlier out-of-memory error
		BlockPos Overflowing = new BlockPos(18, 64, 0), Starving = new BlockPos(19, 64, 0), StarvingAgain = new BlockPos(20, 64, 0);
		Place(Overflowing, true, Game::Overflow);
		Place(Starving, false, BlockGuardTest::Starve);
		Tick(Server, 6);
		assertTrue(DBaRManager.IsPositionQuarantined(Level, Overflowing));
		assertTrue(DBaRManager.IsPositionQuarantined(Level, Starving));
		// This second out-of-memory error comes soon after the first one at Starving.
		Place(StarvingAgain, true, BlockGuardTest::Starve);
		// The repeat escapes the tick, but the position is quarantined all the same.
		assertThrows(OutOfMemoryError.class, () -> Tick(Server, 1));
		assertTrue(DBaRManager.IsPositionQuarantined(Level, StarvingAgain));
	}
}

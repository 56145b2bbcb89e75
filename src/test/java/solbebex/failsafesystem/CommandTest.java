/*
 * Drives the mod's console commands, safeguard and unquarantine for entities and blocks, through
 * the server's command dispatcher. The tests check each reply, the persisted mark, and whether
 * quarantined things tick again. They also check that a command which throws, or recurses until
 * the stack overflows, is aborted and logged. Run captures everything a command prints, and Spawn
 * adds a plain living entity to the test's fresh overworld.
 */
package solbebex.failsafesystem;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class CommandTest extends Game {
	/** Runs a command as the console does and returns what it answered and logged. */
	String Run(String Command) throws Throwable {
		// Minecraft's performPrefixedCommand strips a leading slash if one is present, which is
		// why the tests use commands both with and without it.
		return Output(() -> Server.getCommands().performPrefixedCommand(Server.createCommandSourceStack(), Command));
	}

	LivingEntity Spawn() {
		LivingEntity Mob = new LivingEntity();
		Level.addFreshEntity(Mob);
		return Mob;
	}

	@Test
	void SafeguardEntityAnswersPerEntityOrWithACountAboveFive() throws Throwable {
		LivingEntity Mob = Spawn();
		assertTrue(Run("/safeguard entity " + Mob.getUUID() + " true").contains("Safeguard enabled for entity " + Mob.getUUID()));
		assertTrue(Mob.getPersistentData().getBoolean("UltimaFailsafeSafeguarded"));
		for (int i = 0; i < 5; i++)
			Spawn();
		// The first mob plus five more makes six matches. That is above five, so one reply with
		// the count is expected instead of one line per entity.
		assertTrue(Run("/safeguard entity @e false").contains("Safeguard disabled for 6 entities"));
		assertFalse(DBaRManager.IsSafeguarded(Mob));
	}

	@Test
	void UnquarantineEntityLetsItTickAgainAndChangesNothingWhenNoEntityIsFound() throws Throwable {
		LivingEntity Mob = Spawn();
		DBaRManager.Quarantine(Mob.getUUID(), "test");
		// A random UUID matches no entity, so the command fails before it changes anything and the
		// mob stays quarantined.
		assertTrue(Run("/unquarantine entity " + UUID.randomUUID()).contains("No entity was found"));
		Tick(Server, 1);
		// tickCount stays 0, which shows that the server tick skipped the quarantined mob.
		assertEquals(0, Mob.tickCount);
		assertTrue(Run("/unquarantine entity " + Mob.getUUID()).contains("Unquarantined entity " + Mob.getUUID()));
		Tick(Server, 1);
		assertEquals(1, Mob.tickCount);
	}

	@Test
	void SafeguardBlockSurvivesChunkReloadAndRefusesUnloadedPositions() throws Throwable {
		BlockPos Pos = new BlockPos(33, 70, 34);
		// At 16 blocks per chunk, x 33 and z 34 both lie in chunk 2, which must be loaded before
		// the command accepts the position.
		Level.getChunk(2, 2);
		assertTrue(Run("/safeguard block 33 70 34 true").contains("Safeguard enabled for block at 33, 70, 34"));
		// After the chunk is unloaded the mark can't be read. When the chunk is reloaded the mark
		// must come back, so the mark is stored with the chunk rather than kept only in memory.
		Level.getChunkSource().unload(2, 2);
		assertFalse(DBaRManager.IsPositionSafeguarded(Level, Pos));
		Level.getChunk(2, 2);
		assertTrue(DBaRManager.IsPositionSafeguarded(Level, Pos));
		// 300 / 16 gives chunk 18, 18, which was never loaded, so the command is refused. The
		// final assertion checks that the refusal did not load that chunk either.
		String Refused = Run("/safeguard block 300 70 300 true");
		assertTrue(Refused.contains("That position is not loaded") && !Refused.contains("Safeguard enabled"));
		assertFalse(DBaRManager.IsPositionSafeguarded(Level, new BlockPos(0, 0, 0)));
		assertNull(Level.getChunkSource().getChunkNow(18, 18));
	}

	@Test
	void UnquarantineBlockLetsItTickAgain() throws Throwable {
		BlockPos Pos = new BlockPos(40, 64, 40);
		AtomicInteger Ticks = new AtomicInteger();
		Level.addBlockEntityTicker(Ticker(Pos, Ticks::incrementAndGet));
		Level.getChunk(2, 2);
		DBaRManager.QuarantinePosition(Level, Pos, "test");
		Tick(Server, 1);
		assertEquals(0, Ticks.get());
		// Block 300 64 300 lies in chunk 18, 18, which is not loaded, so the reply must not report
		// an unquarantine.
		assertFalse(Run("unquarantine block 300 64 300").contains("Unquarantined block"));
		assertTrue(Run("unquarantine block 40 64 40").contains("Unquarantined block at 40, 64, 40"));
		Tick(Server, 1);
		assertEquals(1, Ticks.get());
	}

	@Test
	void ThrowingOrOverflowingCommandIsAbortedAndLogged() throws Throwable {
		// Two throwaway commands are registered. One throws, and the other recurses until the
		// stack overflows. Both must be caught and logged instead of escaping Run.
		Server.getCommands().getDispatcher().register(Commands.literal("fail").executes(Context -> {
			throw new IllegalStateException("faulty command");
		}));
		Server.getCommands().getDispatcher().register(Commands.literal("recurse").executes(Context -> {
			Overflow();
			return 0;
		}));
		assertTrue(Run("fail").contains("Uncaught exception in command execution — command aborted"));
		assertTrue(Run("recurse").contains("SOE in command execution — command aborted"));
	}
}

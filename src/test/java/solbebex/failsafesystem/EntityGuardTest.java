/*
 * Checks how the mod guards entity ticks on the server. A mob that keeps throwing is quarantined
 * after a grace period and then stops ticking, while healthy mobs tick on. An overflowing mob is
 * also quarantined. A safeguard spares a throwing mob only while its health lasts, and an
 * overflowing player is disconnected rather than quarantined. The file also covers dropping
 * quarantine entries for entities that left every level, and RunWithTimeout, which runs a
 * procedure under a budget.
 */
package solbebex.failsafesystem;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class EntityGuardTest extends Game {
	/**
	 * Only baseTick is replaced, so Entity.tick still raises tickCount before the given action
	 * runs or throws.
	 */
	LivingEntity Spawn(Runnable Tick) {
		LivingEntity Mob = new LivingEntity() {
			public void baseTick() {
				Tick.run();
			}
		};
		Level.addFreshEntity(Mob);
		return Mob;
	}

	static void Fail() {
		throw new IllegalStateException("faulty mob");
	}

	@Test
	void FaultyMobQuarantinedAfterGraceAndFrozenWhileServerTicksOn() throws Throwable {
		LivingEntity Healthy = Spawn(() -> {});
		LivingEntity Faulty = Spawn(EntityGuardTest::Fail);
		Tick(Server, 5);
		// Five failing ticks are still within the grace period, and the sixth one quarantines the
		// mob.
		assertFalse(DBaRManager.IsQuarantined(Faulty.getUUID()));
		String Log = Output(() -> Tick(Server, 1));
		assertTrue(Log.contains("[solbebex.failsafesystem] Quarantined entity " + Faulty.getUUID() + " — Exception in entity tick: IllegalStateException"));
		Tick(Server, 3);
		// After six ticks Faulty's count is 6. Three more server ticks take Healthy to 9 but leave
		// Faulty at 6, and calling tick directly must not raise it either.
		Faulty.tick();
		assertEquals(6, Faulty.tickCount);
		assertEquals(9, Healthy.tickCount);
		assertFalse(DBaRManager.IsQuarantined(Healthy.getUUID()));
	}

	@Test
	void OverflowQuarantinesAndSafeguardSparesOnlyWhileHealthLasts() throws Throwable {
		LivingEntity Overflowing = Spawn(Game::Overflow);
		LivingEntity Guarded = Spawn(EntityGuardTest::Fail);
		LivingEntity Dead = Spawn(EntityGuardTest::Fail);
		DBaRManager.SetSafeguarded(Guarded, true);
		DBaRManager.SetSafeguarded(Dead, true);
		// With health at 0 the safeguard no longer protects the mob, so Dead is expected to be
		// quarantined like an unguarded mob.
		Dead.setHealth(0);
		String Log = Output(() -> Tick(Server, 6));
		assertTrue(DBaRManager.IsQuarantined(Overflowing.getUUID()));
		assertFalse(DBaRManager.IsQuarantined(Guarded.getUUID()));
		assertTrue(Log.contains("Quarantined entity " + Dead.getUUID()));
		// Over twenty more ticks the dead mob is expected to be removed and its quarantine entry
		// dropped.
		Tick(Server, 20);
		assertTrue(Dead.isRemoved());
		assertFalse(DBaRManager.IsQuarantined(Dead.getUUID()));
	}

	@Test
	void QuarantinedEntityThatLeftEveryLevelIsDropped() {
		LivingEntity Mob = Spawn(() -> {});
		DBaRManager.Quarantine(Mob.getUUID(), "test");
		Mob.discard();
		// Twenty ticks give the quarantine cleanup a chance to find that the discarded mob is in
		// no level.
		Tick(Server, 20);
		assertFalse(DBaRManager.IsQuarantined(Mob.getUUID()));
	}

	@Test
	void OverflowingPlayerIsDisconnected() throws Throwable {
		ServerPlayer Player = new ServerPlayer() {
			public void baseTick() {
				Overflow();
			}
		};
		Level.addFreshEntity(Player);
		String Log = Output(() -> Tick(Server, 6));
		// A player is disconnected with the reason recursive procedure fault rather than being
		// added to the quarantine.
		assertTrue(Log.contains(Player.getUUID() + " lost connection: Disconnected: recursive procedure fault"));
		assertTrue(Player.isRemoved());
		assertFalse(DBaRManager.IsQuarantined(Player.getUUID()));
	}

	@Test
	void RunWithTimeoutQuarantinesOnlyWhatRunsPastItsBudget() throws Throwable {
		UUID Slow = UUID.randomUUID(), Throwing = UUID.randomUUID();
		assertTrue(DBaRManager.RunWithTimeout(() -> {}, 1000, UUID.randomUUID()));
		// The procedure parks for 2 seconds, well past its budget of 100, so the call returns
		// false and the given UUID is quarantined.
		assertFalse(DBaRManager.RunWithTimeout(() -> LockSupport.parkNanos(2_000_000_000L), 100, Slow));
		assertTrue(DBaRManager.IsQuarantined(Slow));
		// A throwing procedure also returns false, but it is only logged as Procedure threw and is
		// not quarantined.
		String Log = Output(() -> assertFalse(DBaRManager.RunWithTimeout(EntityGuardTest::Fail, 1000, Throwing)));
		assertTrue(Log.contains("Procedure threw"));
		assertFalse(DBaRManager.IsQuarantined(Throwing));
	}
}

package solbebex.failsafesystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Central manager for the Failsafe System. Handles quarantine bookkeeping, the OOM rule,
 * and the memory reserve.
 */
@EventBusSubscriber
public final class DBaRManager {

    /**
     * Sweeps once every 20 server ticks rather than every tick, because each sweep searches every
     * level per quarantined UUID.
     */
    private static final long DEAD_QUARANTINE_SWEEP_TICKS = 20;

    /**
     * Re-arms the memory reserve, advances the grace-period tick counter, and
     * periodically purges stale grace windows and sweeps dead quarantined entities.
     * Quarantine entries are otherwise only removed by an explicit unquarantine call.
     */
    @SubscribeEvent
    public static void OnServerTick(ServerTickEvent.Post Event) {
        // Re-armed at the end of every tick. If allocation still fails, the reserve stays null and
        // is retried on the next tick.
        RearmReserveIfNeeded();
        // Grace windows depend on this advancing exactly once per server tick. The first purge
        // happens at tick 1200 and the first sweep at tick 20.
        CurrentTick++;

        // Purge stale grace windows to prevent unbounded growth
        if (CurrentTick % STALE_WINDOW_TICKS == 0) {
            PurgeStaleGraceWindows();
        }

        if (CurrentTick % DEAD_QUARANTINE_SWEEP_TICKS == 0) {
            SweepDeadQuarantinedEntities();
        }
    }

    /**
     * Discards any quarantined entity that has since died, since its frozen tick means
     * it can never finish dying on its own, and drops quarantine entries whose entity
     * can no longer be found in any level.
     */
    private static void SweepDeadQuarantinedEntities() {
        // Skips the server lookup and level walk when nothing is quarantined.
        if (QuarantinedEntities.isEmpty()) return;

        MinecraftServer Server = ServerLifecycleHooks.getCurrentServer();
        if (Server == null) return;

        // Iterates over a copy of the keys because entries are removed inside the loop.
        for (UUID Id : new ArrayList<>(QuarantinedEntities.keySet())) {
            Entity Found = null;
            // Entity lookup is per level, so each dimension is searched until the UUID turns up.
            for (ServerLevel Lvl : Server.getAllLevels()) {
                Found = Lvl.getEntity(Id);
                if (Found != null) break;
            }
            // A non-living entity that is still found stays quarantined. Only a missing entity, or
            // a LivingEntity at 0 health or below, leaves the map here.
            if (Found == null) {
                // The UUID isn't an Entity on any loaded ServerLevel (removed or unloaded)
                QuarantinedEntities.remove(Id);
            } else if (Found instanceof LivingEntity Living && Living.getHealth() <= 0f) {
                DBaRLog.Warn("Discarding dead quarantined entity " + Id + " — frozen tick meant it could never finish dying on its own");
                // Discarded before the entry is removed, so the entity is never ticking while
                // unquarantined.
                Found.discard();
                QuarantinedEntities.remove(Id);
            }
        }
    }

    /** Incremented each server tick. Used for the tick grace windows. */
    private static volatile long CurrentTick = 0;

    /**
     * An entity or block is in grace for the first 5 ticks of a run: offsets 0-4 return true and
     * offset 5 returns false.
     */
    private static final long GRACE_PERIOD_TICKS = 5;

    /**
     * Grace-period windows that haven't been used in this long are purged, so an
     * entity or block that stopped ticking doesn't leak its entry forever.
     */
    private static final long STALE_WINDOW_TICKS = 1200; // 1 minute
    
    /**
     * Tracks since when each entity / block entity has been ticking continuously, so
     * problems within its first few ticks fall inside the grace window.
     */
    private static final Map<UUID, long[]> EntityTickWindow = new HashMap<>(); // {firstSeen, lastSeen}
    /**
     * Keyed by PosKey, so a new block entity placed at the same position inherits any live window.
     */
    private static final Map<String, long[]> BlockEntityTickWindow = new HashMap<>(); // {firstSeen, lastSeen}

    /**
     * Records that the given entity is ticking this tick and reports whether it's
     * still within its grace window.
     */
    public static boolean TouchEntityAndCheckGrace(Entity E) {
        // Call once per entity tick. A second call in the same tick neither extends nor resets the
        // window.
        return TouchWindow(EntityTickWindow, E.getUUID());
    }

    /**
     * Same idea as TouchEntityAndCheckGrace, but for block entities, which are
     * identified by dimension+position rather than a UUID (they have no UUID of their
     * own).
     */
    public static boolean TouchBlockEntityAndCheckGrace(Level Lvl, BlockPos Pos) {
        return TouchWindow(BlockEntityTickWindow, PosKey(Lvl, Pos));
    }

    /**
     * A gap of more than one tick restarts the run. Example: seen at ticks 100-105, grace is true
     * until 104 and false at 105. If tick 106 is missed and it is seen at 107, then 107 - 105 = 2,
     * so a new window opens and grace is true again.
     */
    private static <K> boolean TouchWindow(Map<K, long[]> Windows, K Key) {
        long[] Window = Windows.get(Key);
        if (Window == null || CurrentTick - Window[1] > 1) {
            // Brand new, or its continuous run of ticks was interrupted
            Window = new long[]{CurrentTick, CurrentTick};
            Windows.put(Key, Window);
        } else {
            Window[1] = CurrentTick;
        }
        return (CurrentTick - Window[0]) < GRACE_PERIOD_TICKS;
    }

    /**
     * Removes grace-period windows that haven't been used in STALE_WINDOW_TICKS. This
     * prevents unbounded growth in long-running servers where entities/blocks come and
     * go (dead mobs, broken block entities, unloaded chunks).
     */
    private static void PurgeStaleGraceWindows() {
        EntityTickWindow.values().removeIf(W -> CurrentTick - W[1] > STALE_WINDOW_TICKS);
        BlockEntityTickWindow.values().removeIf(W -> CurrentTick - W[1] > STALE_WINDOW_TICKS);
        // BlockTickFirstSeen keeps no last-seen tick, so its entries are dropped 1200 ticks after
        // first sighting. This gives that position a new grace window.
        BlockTickFirstSeen.values().removeIf(First -> CurrentTick - First > STALE_WINDOW_TICKS);
    }

    // Tick at which each block position's scheduled block tick was first seen
    private static final Map<String, Long> BlockTickFirstSeen = new HashMap<>();

    /**
     * No continuity check here. Grace runs from the first sighting until the entry is purged,
     * whether or not the block ticked in between.
     */
    public static boolean TouchBlockTickAndCheckGrace(Level Lvl, BlockPos Pos) {
        String Key = PosKey(Lvl, Pos);
        long First = BlockTickFirstSeen.computeIfAbsent(Key, K -> CurrentTick);
        return (CurrentTick - First) < GRACE_PERIOD_TICKS;
    }

    // -------------------------------------------------------------------------
    // Server → client crash notification
    // -------------------------------------------------------------------------

    // Callback that the client overlay sets. Declared
    // here (common side) so DBaRManager stays free of any client-only class references
    // that would crash on a dedicated server.
    public static Runnable OnCrashIntercepted = null;

    /** Fired when a problem is intercepted, so the client can show the warning overlay. */
    public static void NotifyClient() {
        // Can run on the watchdog thread as well as the server thread, so the callback runs on
        // whichever thread calls this.
        if (OnCrashIntercepted != null) OnCrashIntercepted.run();
    }

    // -------------------------------------------------------------------------
    // Entity quarantine — set of entity UUIDs whose tick should be skipped
    // -------------------------------------------------------------------------

    /** UUID → human-readable reason */
    private static final Map<UUID, String> QuarantinedEntities = new HashMap<>();

    public static boolean IsQuarantined(UUID EntityId) {
        return QuarantinedEntities.containsKey(EntityId);
    }

    public static void Quarantine(UUID EntityId, String Reason) {
        // Only the first reason is kept. Quarantining an entity that is already quarantined
        // neither logs nor notifies.
        if (!QuarantinedEntities.containsKey(EntityId)) {
            QuarantinedEntities.put(EntityId, Reason);
            DBaRLog.Warn("Quarantined entity " + EntityId + " — " + Reason);
            NotifyClient();
        }
    }

    /** Removes quarantine, returns true if the entity was quarantined, false otherwise */
    public static boolean UnquarantineEntity(UUID EntityId) {
        return QuarantinedEntities.remove(EntityId) != null;
    }

    public static Map<UUID, String> GetQuarantinedEntities() {
        // Returns a copy, so later quarantine changes don't show up in it and callers can't modify
        // the live map.
        return Collections.unmodifiableMap(new HashMap<>(QuarantinedEntities));
    }

    // -------------------------------------------------------------------------
    // Block-entity quarantine — keyed by dimension + packed long pos
    // -------------------------------------------------------------------------

    /**  key: "<dimension>@<packed-long-position>" + reason */
    private static final Map<String, String> QuarantinedBlockPositions = new HashMap<>();

    /**
     * Shared key format for quarantine, failure counts and grace windows, so all of them must
     * build keys here. Example: (0, 64, 0) in the overworld gives "minecraft:overworld@64".
     */
    private static String PosKey(Level Lvl, BlockPos Pos) {
        return Lvl.dimension().location() + "@" + Pos.asLong();
    }

    public static boolean IsPositionQuarantined(Level Lvl, BlockPos Pos) {
        return QuarantinedBlockPositions.containsKey(PosKey(Lvl, Pos));
    }

    public static void QuarantinePosition(Level Lvl, BlockPos Pos, String Reason) {
        String Key = PosKey(Lvl, Pos);
        // Same rule as entity quarantine: the first reason wins, and repeats are silent.
        if (!QuarantinedBlockPositions.containsKey(Key)) {
            QuarantinedBlockPositions.put(Key, Reason);
            DBaRLog.Warn("Quarantined block entity at " + Pos + " in " + Lvl.dimension().location() + " — " + Reason);
            NotifyClient();
        }
    }

    public static boolean UnquarantinePosition(Level Lvl, BlockPos Pos) {
        return QuarantinedBlockPositions.remove(PosKey(Lvl, Pos)) != null;
    }

    public static Map<String, String> GetQuarantinedBlockPositions() {
        return Collections.unmodifiableMap(new HashMap<>(QuarantinedBlockPositions));
    }

    // -------------------------------------------------------------------------
    // Block-entity failure tracking — a position is only quarantined once it
    // has failed several times, so a stray intermittent error is forgiven.
    // -------------------------------------------------------------------------

    /** How many failures a block-entity position has to accumulate before it is quarantined. */
    private static final int BLOCK_ENTITY_FAILURE_THRESHOLD = 5;

    /**
     * Counts are never lowered on success and are not purged. Five failures spread over any length
     * of time still reach the threshold.
     */
    private static final Map<String, Integer> BlockEntityFailureCounts = new HashMap<>();

    /**
     * Records one more failure against this position, and quarantines the position once
     * it has accumulated {@link #BLOCK_ENTITY_FAILURE_THRESHOLD} of them (resetting the
     * count). Returns whether the position was quarantined by this call.
     */
    public static boolean RecordBlockEntityFailure(Level Lvl, BlockPos Pos, String Reason) {
        String Key = PosKey(Lvl, Pos);
        // merge starts a missing key at 1, so the fifth call reaches the threshold of 5.
        int Count = BlockEntityFailureCounts.merge(Key, 1, Integer::sum);
        if (Count >= BLOCK_ENTITY_FAILURE_THRESHOLD) {
            // Cleared before quarantining, so after an unquarantine the position needs five new
            // failures.
            BlockEntityFailureCounts.remove(Key);
            QuarantinePosition(Lvl, Pos, Reason);
            return true;
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Safeguard — marks an entity or block-position as safeguarded by the
    // operator.
    // -------------------------------------------------------------------------

    private static final String SAFEGUARD_TAG = "UltimaFailsafeSafeguarded";

    /**
     * Persisted into the entity's own NBT (getPersistentData) rather than an in-memory
     * collection, so it survives a restart and chunk unloading without any manual
     * save/load code.
     */
    public static boolean IsSafeguarded(Entity E) {
        // getBoolean returns false for an absent tag, so an entity that was never marked is not
        // safeguarded.
        return E.getPersistentData().getBoolean(SAFEGUARD_TAG);
    }

    public static void SetSafeguarded(Entity E, boolean Status) {
        // Disabling writes false instead of removing the tag; the read result is the same either
        // way.
        E.getPersistentData().putBoolean(SAFEGUARD_TAG, Status);
        DBaRLog.Warn("Safeguard " + (Status ? "enabled" : "disabled") + " for entity " + E.getUUID());
    }

    /**
     * Block entities aren't Entity instances, so they can't use a persistent data tag.
     * Instead the set of safeguarded positions is stored per-chunk via a Data Attachment,
     * which NeoForge saves to disk with the chunk.
     */
    public static boolean IsPositionSafeguarded(Level Lvl, BlockPos Pos) {
        // Client-side levels always report false.
        if (!(Lvl instanceof ServerLevel Server)) return false;
        // Use getChunkNow + a null check rather than getChunk, so a read never loads
        // or generates a chunk as a side effect. Positions in unloaded chunks report false.
        LevelChunk Chunk = Server.getChunkSource().getChunkNow(Pos.getX() >> 4, Pos.getZ() >> 4);
        if (Chunk == null) return false;
        DBaRSafeguardData Data = Chunk.getData(DBaRAttachments.SAFEGUARDED_POSITIONS);
        // getData creates an empty set for a chunk that has none, so Data is never null.
        return Data.Contains(Pos.asLong());
    }

    public static void SetPositionSafeguarded(Level Lvl, BlockPos Pos, boolean Status) {
        if (!(Lvl instanceof ServerLevel Server)) return;
        // Unlike the read path, getChunk loads or generates the chunk if needed, so positions in
        // unloaded chunks can be marked. The >> 4 shift floors to chunk coordinates, e.g. x = -1
        // gives chunk -1 and x = 17 gives chunk 1.
        LevelChunk Chunk = Server.getChunk(Pos.getX() >> 4, Pos.getZ() >> 4);
        DBaRSafeguardData Data = Chunk.getData(DBaRAttachments.SAFEGUARDED_POSITIONS);
        // Add and Remove report whether the set changed, so a redundant toggle neither marks the
        // chunk unsaved nor logs.
        boolean Changed = Status ? Data.Add(Pos.asLong()) : Data.Remove(Pos.asLong());
        if (Changed) {
            Chunk.setUnsaved(true); // queue chunk save to keep safeguard state persistent between loads
            DBaRLog.Warn("Safeguard " + (Status ? "enabled" : "disabled") + " for block at " + Pos + " in " + Lvl.dimension().location());
        }
    }

    // -------------------------------------------------------------------------
    // OOM handler
    // -------------------------------------------------------------------------

    /** Timestamp (ms) of the most recent OOM. -1 until one occurs. Drives the retry window. */
    private static long LastOomTimestamp = -1;

    /** How close together two OOMs have to be (ms) before the second one is treated as fatal. */
    private static final long OOM_RETRY_WINDOW_MS = 1500;

    // Memory released on an OOM so there is room to recover; re-allocated on the next server tick
    private static byte[] EmergencyReserve = new byte[64 * 1024 * 1024];

    /**
     * Handles a caught OOM.
     *
     * @return {@code true} if the error should be swallowed and execution allowed to
     *         continue (this is the first OOM in a while).
     *         {@code false} if this is a repeat OOM within the retry window, meaning
     *         the caller should let it propagate normally.
     */
    public static boolean HandleOom(OutOfMemoryError OOM) {
        // Dropped first so the 64 MiB becomes collectable before anything below allocates.
        EmergencyReserve = null;
        long Now = System.currentTimeMillis();
        // Example: OOMs at 10,000 ms and 11,200 ms are 1,200 ms apart, under 1,500, so the second
        // one returns false. The timestamp is updated even then, so a chain of OOMs each within
        // 1.5 s of the last keeps returning false.
        boolean RapidRepeat = LastOomTimestamp != -1 && (Now - LastOomTimestamp) < OOM_RETRY_WINDOW_MS;
        LastOomTimestamp = Now;
        if (RapidRepeat) return false;
        // Only a request to the JVM; the reserve is not guaranteed to be reclaimed immediately.
        System.gc();
        ClearNonEssentialCaches();
        return true;
    }

    public static void RearmReserveIfNeeded() {
        if (EmergencyReserve == null) {
            try {
                // Allocating the reserve can itself run out of memory. That error is swallowed,
                // and the field stays null for the next attempt.
                EmergencyReserve = new byte[64 * 1024 * 1024];
            } catch (OutOfMemoryError ignored) { }
        }
    }

    private static void ClearNonEssentialCaches() {
        // Currently no caches to clear.
    }

    // -------------------------------------------------------------------------
    // Procedure timeout + quarantine helper
    // -------------------------------------------------------------------------


    private static final ExecutorService ProcedureExecutor = Executors.newCachedThreadPool();

    /**
     * Executes {@code Procedure} on a background thread with a strict time budget.
     *
     * If it finishes within the budget it returns {@code true}. If it times out the
     * executing thread is abandoned (we cannot kill a JVM thread), the entity is
     * quarantined, and this method returns {@code false}. If it throws, the error is
     * logged and this method returns {@code false}.
     *
     * NOTE: Abandoned threads are leaked.
     */
    public static boolean RunWithTimeout(Runnable Procedure, long TimeoutMs, UUID EntityId) {
        // The cached pool reuses idle threads or creates new ones, so an abandoned procedure keeps
        // its thread while later calls get another.
        Future<?> F = ProcedureExecutor.submit(Procedure);
        try {
            // Blocks the calling thread for up to TimeoutMs.
            F.get(TimeoutMs, TimeUnit.MILLISECONDS);
            return true;
        } catch (TimeoutException TE) {
            // The future is not cancelled, so the procedure keeps running on its thread after this
            // returns.
            Quarantine(EntityId, "Procedure exceeded time budget — likely infinite loop, thread abandoned");
            return false;
        } catch (Exception E) {
            // Covers ExecutionException from a throwing procedure and InterruptedException while
            // waiting. The entity is not quarantined in either case.
            DBaRLog.Warn("Procedure threw", E);
            return false;
        }
    }

    private DBaRManager() {}
}

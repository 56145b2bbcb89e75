package solbebex.failsafesystem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;

/** The stand-in game as the tests share it: the client and the mod loaded once, a fresh integrated server per test. */
abstract class Game {
	/**
	 * Static initializers run in textual order, so the client exists before the mod loads.
	 */
	static final Minecraft Client = new Minecraft();

	static {
		try {
			ModLoader.load(Dist.CLIENT);
		} catch (Exception E) {
			// If loading fails, every test class extending Game fails; later uses of the class get
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(E);
		}
	}

	MinecraftServer Server;
	ServerLevel Level;

	/**
	 * Only the server and level are fresh for each test. The client, the loaded mod and static
	 * state carry over between tests.
	 */
	@BeforeEach
	void Start() {
		Server = new MinecraftServer();
		Level = Server.overworld();
	}

	static void Tick(MinecraftServer Server, int Count) {
		for (int i = 0; i < Count; i++)
			Server.tickServer(() -> true);
	}

	/** Runs the action and returns what it printed and logged, from any thread. */
	static String Output(Executable Action) throws Throwable {
		PrintStream Out = System.out, Err = System.err;
		ByteArrayOutputStream Buffer = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer as it is written.
		PrintStream Capture = new PrintStream(Buffer, true);
		System.setOut(Capture);
		System.setErr(Capture);
		// The streams are restored even when the action throws; that exception propagates and the
		// captured text is lost.
		try {
			Action.execute();
		} finally {
			System.setOut(Out);
			System.setErr(Err);
		}
		return Buffer.toString();
	}

	/** Renders client frames for half a second, two flash cycles, and tells whether the warning was drawn. */
	static boolean WarningShown() throws Throwable {
		return Output(() -> {
			for (int i = 0; i < 10; i++) {
				Client.runTick(true);
				Thread.sleep(50);
			}
		}).contains("Warning - Ultima Failsafe System Activated!");
	}

	static TickingBlockEntity Ticker(BlockPos Pos, Runnable Tick) {
		return new TickingBlockEntity() {
			public void tick() {
				Tick.run();
			}

			public BlockPos getPos() {
				return Pos;
			}
		};
	}

	/**
	 * Recurses with no base case until StackOverflowError.
	 */
	static void Overflow() {
		Overflow();
	}
}

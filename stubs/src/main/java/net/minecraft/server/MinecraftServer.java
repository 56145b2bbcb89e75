// Stand-in for Minecraft's MinecraftServer: the integrated server, ticking its levels 20 times a second on "Server thread".
package net.minecraft.server;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.fml.util.thread.SidedThreadGroups;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecraftServer implements Executor {
	public static final Logger LOGGER = LogManager.getLogger(MinecraftServer.class);
	/**
	 * Only the overworld exists in this stub, whereas Minecraft also has the nether and the end.
	 */
	private final Map<ResourceKey<Level>, ServerLevel> levels = Map.of(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
	private final Commands commands = new Commands();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private volatile boolean running = true;
	private volatile int tickCount;

	public MinecraftServer() {
		ServerLifecycleHooks.handleServerAboutToStart(this);
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
	}

	public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

	public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

	public Commands getCommands() { return commands; }

	public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(overworld(), 4); }

	public int getTickCount() { return tickCount; }

	public boolean isRunning() { return running; }

	@Override
	public void execute(Runnable task) { tasks.add(task); }

	public void handleConsoleInput(String command, CommandSourceStack source) { execute(() -> commands.performPrefixedCommand(source, command)); }

	public Thread start() {
		Thread thread = new Thread(SidedThreadGroups.SERVER, this::runServer, "Server thread");
		thread.start();
		return thread;
	}

	/**
	 * waitForServer is ignored, so this returns without waiting for the loop to end. Minecraft
	 * joins the server thread when it is true.
	 */
	public void halt(boolean waitForServer) { running = false; }

	protected void runServer() {
		try {
			while (running) {
				long nextTick = System.currentTimeMillis() + 50;
				this.tickServer(() -> System.currentTimeMillis() < nextTick);
				Thread.sleep(Math.max(0, nextTick - System.currentTimeMillis()));
			}
		} catch (Throwable t) {
			LOGGER.error("Encountered an unexpected exception, the server loop ends", t);
		} finally {
			running = false;
			NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
			LOGGER.info("Server stopped");
		}
	}

	public void tickServer(BooleanSupplier hasTimeLeft) {
		for (Runnable task; (task = tasks.poll()) != null;)
			task.run();
		tickCount++;
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
		for (ServerLevel level : levels.values())
			level.tick(hasTimeLeft);
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
	}
}

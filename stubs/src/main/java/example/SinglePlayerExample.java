// The README's example: a single-player game (integrated server and client in one JVM) with a healthy mob, a faulty one and a faulty block entity; console commands until "stop".
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public class SinglePlayerExample {
	public static void main(String[] args) throws Exception {
		Minecraft client = new Minecraft();
		ModLoader.load(Dist.CLIENT);
		MinecraftServer server = new MinecraftServer();
		ServerLevel overworld = server.overworld();
		LivingEntity healthy = new LivingEntity();
		LivingEntity faulty = new LivingEntity() {
			@Override
			public void baseTick() { throw new IllegalStateException("faulty mob"); }
		};
		overworld.addFreshEntity(healthy);
		overworld.addFreshEntity(faulty);
		BlockPos faultyBlockEntity = new BlockPos(0, 64, 0);
		overworld.addBlockEntityTicker(new TickingBlockEntity() {
			public void tick() { throw new IllegalStateException("faulty block entity"); }

			public BlockPos getPos() { return faultyBlockEntity; }
		});
		overworld.getChunk(0, 0);
		MinecraftServer.LOGGER.info("Healthy mob {}, faulty mob {}, faulty block entity at 0, 64, 0; chunk 0, 0 loaded", healthy.getUUID(), faulty.getUUID());
		Thread console = new Thread(() -> {
			BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line; (line = input.readLine()) != null && !line.trim().equals("stop");)
					server.handleConsoleInput(line.trim(), server.createCommandSourceStack());
			} catch (Exception e) {
				MinecraftServer.LOGGER.error("Console input failed", e);
			}
			server.halt(false);
		}, "Server console handler");
		console.setDaemon(true);
		console.start();
		server.start();
		while (server.isRunning()) {
			client.runTick(true);
			Thread.sleep(50);
		}
	}
}

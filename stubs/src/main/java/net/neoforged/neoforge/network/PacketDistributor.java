// Stand-in for NeoForge's PacketDistributor: in single-player, encodes a payload, decodes it and hands it to its handler.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Hands each payload straight to its registered handler on the calling thread, with no network in
 * between, whereas NeoForge sends it over a connection.
 */
public final class PacketDistributor {
	private record Context(PacketFlow flow, Player player, Connection connection) implements IPayloadContext {
		/**
		 * Runs the task at once instead of queuing it on the main thread as NeoForge does.
		 */
		public CompletableFuture<Void> enqueueWork(Runnable task) { return CompletableFuture.runAsync(task, Runnable::run); }
	}

	public static void sendToServer(CustomPacketPayload payload) {
		ServerPlayer sender = (ServerPlayer) Minecraft.getInstance().player;
		deliver(payload, new Context(PacketFlow.SERVERBOUND, sender, sender.connection));
	}

	public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) { deliver(payload, new Context(PacketFlow.CLIENTBOUND, Minecraft.getInstance().player, player.connection)); }

	@SuppressWarnings("unchecked")
	private static <T extends CustomPacketPayload> void deliver(T payload, IPayloadContext context) {
		PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.PAYLOADS.get(payload.type());
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
		registration.codec().encode(buffer, payload);
		registration.handler().handle(registration.codec().decode(buffer), context);
	}
}

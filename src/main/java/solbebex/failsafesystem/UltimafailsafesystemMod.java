/*
 * Mod entry point. The constructor hooks payload registration and the attachment types onto the
 * mod event bus. Other code calls addNetworkMessage to queue each payload's codec and handler in a
 * static map. When RegisterPayloadHandlersEvent fires, registerNetworking hands every queued
 * message to the registrar as a bidirectional play payload and then closes the map. Every
 * addNetworkMessage call must therefore happen before that event.
 */
package solbebex.failsafesystem;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.bus.api.IEventBus;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;

import java.util.Map;
import java.util.HashMap;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.LogManager;

@Mod("ultimafailsafesystem")
public class UltimafailsafesystemMod {
	public static final Logger LOGGER = LogManager.getLogger(UltimafailsafesystemMod.class);
	public static final String MODID = "ultimafailsafesystem";

	public UltimafailsafesystemMod(IEventBus modEventBus) {
		// Start of user code block mod constructor
		// End of user code block mod constructor
		modEventBus.addListener(this::registerNetworking);
		DBaRAttachments.ATTACHMENT_TYPES.register(modEventBus);
		// Start of user code block mod init
		// End of user code block mod init
	}

	/**
	 * Set only after the registrar has received the queued messages. Later additions would never
	 * reach the network, so addNetworkMessage refuses them.
	 */
	private static boolean networkingRegistered = false;
	/**
	 * Keyed by payload type, so adding the same type twice keeps only the last codec and handler.
	 */
	private static final Map<CustomPacketPayload.Type<?>, NetworkMessage<?>> MESSAGES = new HashMap<>();

	private record NetworkMessage<T extends CustomPacketPayload>(StreamCodec<RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
	}

	public static <T extends CustomPacketPayload> void addNetworkMessage(CustomPacketPayload.Type<T> id, StreamCodec<RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
		if (networkingRegistered)
			throw new IllegalStateException("Cannot register new network messages after networking has been registered");
		MESSAGES.put(id, new NetworkMessage<>(reader, handler));
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private void registerNetworking(final RegisterPayloadHandlersEvent event) {
		final PayloadRegistrar registrar = event.registrar(MODID);
		// The raw casts let reader and handler be passed together despite the wildcard. They match
		// because addNetworkMessage stored both from one typed call.
		MESSAGES.forEach((id, networkMessage) -> registrar.playBidirectional(id, ((NetworkMessage) networkMessage).reader(), ((NetworkMessage) networkMessage).handler()));
		networkingRegistered = true;
	}
}

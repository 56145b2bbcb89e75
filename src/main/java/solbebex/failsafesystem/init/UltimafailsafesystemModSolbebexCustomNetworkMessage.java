/*
 * Defines one custom packet that carries an NBT compound in either direction and turns each
 * received packet into a bus event. At common setup it registers itself through the mod's network
 * helper. On receipt, handleData checks the packet's direction and, on the main thread, posts the
 * server-side or client-side event, so listeners can tell messages apart by EventName. An
 * exception while posting closes the connection.
 */
package solbebex.failsafesystem.init;

import solbebex.failsafesystem.UltimafailsafesystemMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber
public record UltimafailsafesystemModSolbebexCustomNetworkMessage(CompoundTag CustomNbt) implements CustomPacketPayload
{
	/**
	 * Identifies this payload on the wire, tying incoming packets to the codec and handler below.
	 */
	public static final Type<UltimafailsafesystemModSolbebexCustomNetworkMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ultimafailsafesystem", "kcnetwork"));
	
	/**
	 * Only the compound itself is written and read back into a new message, so all data must
	 * travel inside the tag.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, UltimafailsafesystemModSolbebexCustomNetworkMessage> STREAM_CODEC = StreamCodec.of(
		(RegistryFriendlyByteBuf buf, UltimafailsafesystemModSolbebexCustomNetworkMessage message) -> buf.writeNbt(message.CustomNbt),
		(RegistryFriendlyByteBuf buf) -> new UltimafailsafesystemModSolbebexCustomNetworkMessage(buf.readNbt()));
	
	@Override
	public Type<UltimafailsafesystemModSolbebexCustomNetworkMessage> type()
	{
		return TYPE;
	}
	
	public static void handleData(final UltimafailsafesystemModSolbebexCustomNetworkMessage Message, final IPayloadContext Context)
	{
		// Serverbound packets come from a client, so the context player is the sender; clientbound
		// packets give the local player instead.
		if (Context.flow() == PacketFlow.SERVERBOUND)
		{
			// enqueueWork moves posting onto the main thread; if the event throws, its message
			// becomes the disconnect reason and the returned future completes with null.
			Context.enqueueWork(() -> NeoForge.EVENT_BUS.post(new UltimafailsafesystemModSolbebexCustomNetworkEvent(Context.player(), Message.CustomNbt))).exceptionally(Ex ->
			{
				Context.connection().disconnect(Component.literal(Ex.getMessage()));
				return null;
			});
		}
		else if (Context.flow() == PacketFlow.CLIENTBOUND)
		{
			Context.enqueueWork(() -> NeoForge.EVENT_BUS.post(new UltimafailsafesystemModSolbebexCustomClientNetworkEvent(Context.player(), Message.CustomNbt))).exceptionally(Ex ->
			{
				Context.connection().disconnect(Component.literal(Ex.getMessage()));
				return null;
			});
		}
	}
	
	@SubscribeEvent
	public static void registerMessage(FMLCommonSetupEvent Event)
	{
		// Passes the type, codec and handleData as the receive callback to the mod's registration
		// helper during common setup.
		UltimafailsafesystemMod.addNetworkMessage(TYPE, STREAM_CODEC, UltimafailsafesystemModSolbebexCustomNetworkMessage::handleData);
	}
}

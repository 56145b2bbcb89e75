/*
 * Tests the client side of the mod: the warning overlay that flashes after an interception, the
 * item image drawn in a tooltip, and the custom network message, which is expected to post an
 * event on the receiving side in both directions. Each test uses the shared client and a fresh
 * server from Game. A server listener that throws is expected to cost the sending player its
 * connection instead of crashing anything.
 */
package solbebex.failsafesystem;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import solbebex.failsafesystem.init.UltimafailsafesystemModSolbebexCustomClientNetworkEvent;
import solbebex.failsafesystem.init.UltimafailsafesystemModSolbebexCustomNetworkEvent;
import solbebex.failsafesystem.init.UltimafailsafesystemModSolbebexCustomNetworkMessage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ClientTest extends Game {
	@Test
	void InterceptionFlashesTheWarningFor2500Ms() throws Throwable {
		Tick(Server, 1); // a fresh tick, so the watchdog stays quiet
		DBaRManager.Quarantine(UUID.randomUUID(), "test");
		assertTrue(WarningShown());
		// WarningShown itself renders for about 500 ms, so another 2100 ms puts this check at
		// about 2600 ms after the quarantine, just past the 2500 ms flash.
		Thread.sleep(2100);
		assertFalse(WarningShown());
	}

	@Test
	void TooltipDrawsTheItemImage20By20() throws Throwable {
		// The tooltip is placed at x 10, y 20, and the item is expected at 10, 29, which is nine
		// below that y.
		String Drawn = Output(() -> new GuiGraphics().renderTooltip(Client.font, List.of(Component.literal("Diamond")), Optional.of(new ImageTooltipData(new ItemStack("minecraft:diamond"))), 10, 20));
		assertTrue(Drawn.contains("[GUI] tooltip image 20 x 20"));
		assertTrue(Drawn.contains("[GUI] item minecraft:diamond at 10, 29"));
	}

	/**
	 * The receiver is expected to read the event name from the single EventName string in the tag.
	 */
	static UltimafailsafesystemModSolbebexCustomNetworkMessage Message(String EventName) {
		CompoundTag Data = new CompoundTag();
		Data.putString("EventName", EventName);
		return new UltimafailsafesystemModSolbebexCustomNetworkMessage(Data);
	}

	@Test
	void NetworkMessagePostsEventsBothWaysAndAFailingListenerDisconnects() throws Throwable {
		ServerPlayer Player = new ServerPlayer();
		Server.overworld().addFreshEntity(Player);
		// The same entity is both a player in the overworld and the client's own player, so it can
		// send to the server and be the target of the reply.
		Client.player = Player;
		List<String> Received = new ArrayList<>();
		// The event name fail makes this listener throw, which drives the disconnect case at the
		// end.
		NeoForge.EVENT_BUS.addListener(UltimafailsafesystemModSolbebexCustomNetworkEvent.class, Event -> {
			if (Event.EventName.equals("fail"))
				throw new IllegalStateException("faulty listener");
			Received.add("server " + Event.EventName + " from " + Event.Entity.getUUID());
		});
		NeoForge.EVENT_BUS.addListener(UltimafailsafesystemModSolbebexCustomClientNetworkEvent.class, Event -> Received.add("client " + Event.EventName));
		PacketDistributor.sendToServer(Message("ping"));
		PacketDistributor.sendToPlayer(Player, Message("pong"));
		// The list is checked right after the two send calls, in call order, with no waiting, so
		// each event must be posted before its send call returns.
		assertEquals(List.of("server ping from " + Player.getUUID(), "client pong"), Received);
		String Log = Output(() -> PacketDistributor.sendToServer(Message("fail")));
		// The listener's exception is expected as the disconnect reason, and the player is
		// expected to be removed.
		assertTrue(Log.contains(Player.getUUID() + " lost connection: java.lang.IllegalStateException: faulty listener"));
		assertTrue(Player.isRemoved());
	}
}

/*
 * Loads the mod once through Game's static setup and checks that its registrations took effect:
 * the safeguarded-positions attachment, the network payload type, the crash-notice callback and
 * the crash overlay GUI layer. It then finds the distinct mixins applied to five game classes by
 * reading the MixinMerged annotation that Mixin puts on each merged method.
 */
package solbebex.failsafesystem;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import solbebex.failsafesystem.init.UltimafailsafesystemModSolbebexCustomNetworkMessage;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

class ModLoadingTest extends Game {
	@Test
	void ModLoadsWithItsRegistrationsAndAllEightMixins() {
		assertNotNull(DBaRAttachments.SAFEGUARDED_POSITIONS.get());
		assertTrue(PayloadRegistrar.PAYLOADS.containsKey(UltimafailsafesystemModSolbebexCustomNetworkMessage.TYPE));
		assertNotNull(DBaRManager.OnCrashIntercepted);
		assertTrue(RegisterGuiLayersEvent.LAYERS.containsKey(ResourceLocation.fromNamespaceAndPath("ultimafailsafe", "crash_overlay")));
		Set<String> Applied = new HashSet<>();
		for (Class<?> Target : List.of(Level.class, ServerLevel.class, Entity.class, MinecraftServer.class, Commands.class)) {
			for (Method M : Target.getDeclaredMethods()) {
				if (M.isAnnotationPresent(MixinMerged.class))
					Applied.add(M.getAnnotation(MixinMerged.class).mixin());
			}
		}
		// Eight distinct mixin names are expected. The set itself is the failure message, so a
		// missing or extra mixin shows up by name.
		assertEquals(8, Applied.size(), Applied.toString());
	}
}

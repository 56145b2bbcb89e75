// Stand-in for FML's mod loading: constructs the @Mod class, registers the @EventBusSubscriber classes and posts the loading events.
package net.neoforged.fml;

import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.apache.logging.log4j.LogManager;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public final class ModLoader {
	public static void load(Dist dist) throws Exception {
		URI modsToml = ModLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI();
		if (modsToml.getScheme().equals("jar"))
			FileSystems.newFileSystem(modsToml, Map.of());
		List<Class<?>> annotated = new ArrayList<>();
		try (Stream<Path> files = Files.walk(Path.of(modsToml).getParent().getParent())) {
			for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
				ClassNode node = new ClassNode();
				new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
				if (node.visibleAnnotations != null && node.visibleAnnotations.stream().anyMatch(annotation -> annotation.desc.endsWith("/Mod;") || annotation.desc.endsWith("/EventBusSubscriber;")))
					annotated.add(Class.forName(node.name.replace('/', '.'), false, ModLoader.class.getClassLoader()));
			}
		}
		IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
		for (Class<?> type : annotated) {
			if (type.isAnnotationPresent(Mod.class)) {
				LogManager.getLogger(ModLoader.class).info("Constructing mod {} ({})", type.getAnnotation(Mod.class).value(), dist);
				// Only a constructor taking exactly an IEventBus is found here, whereas FML also
				// accepts ModContainer and Dist parameters.
				type.getConstructor(IEventBus.class).newInstance(modBus);
			}
		}
		for (Class<?> type : annotated) {
			EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
			if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist))
				(listensOnModBus(type) ? modBus : NeoForge.EVENT_BUS).register(type);
		}
		modBus.post(new RegisterEvent());
		modBus.post(new FMLCommonSetupEvent());
		if (dist == Dist.CLIENT)
			modBus.post(new FMLClientSetupEvent());
		modBus.post(new RegisterPayloadHandlersEvent());
		if (dist == Dist.CLIENT) {
			modBus.post(new RegisterGuiLayersEvent());
			modBus.post(new RegisterClientTooltipComponentFactoriesEvent());
		}
	}

	private static boolean listensOnModBus(Class<?> type) {
		for (Method method : type.getMethods()) {
			if (method.isAnnotationPresent(SubscribeEvent.class) && IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0]))
				return true;
		}
		return false;
	}
}

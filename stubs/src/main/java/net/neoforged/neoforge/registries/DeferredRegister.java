// Stand-in for NeoForge's DeferredRegister: binds its entries when RegisterEvent is posted on the mod bus it is registered on.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/**
 * Ignores the registry key passed to create, so entries bind on every RegisterEvent, whereas
 * NeoForge registers them only for that registry's event.
 */
public class DeferredRegister<T> {
	private final String namespace;
	private final Map<DeferredHolder<T, ?>, Supplier<?>> entries = new LinkedHashMap<>();

	private DeferredRegister(String namespace) { this.namespace = namespace; }

	public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registry, String namespace) { return new DeferredRegister<>(namespace); }

	public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
		DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
		entries.put(holder, supplier);
		return holder;
	}

	public void register(IEventBus bus) { bus.addListener(RegisterEvent.class, event -> entries.forEach((holder, supplier) -> holder.bind(supplier.get()))); }
}

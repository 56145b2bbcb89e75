// Stand-in for NeoForge's RegisterClientTooltipComponentFactoriesEvent: which client component draws each tooltip data type.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

@SuppressWarnings("unchecked")
public class RegisterClientTooltipComponentFactoriesEvent extends Event implements IModBusEvent {
	/**
	 * NeoForge exposes no such public static map; this stub stores every factory here.
	 */
	public static final Map<Class<?>, Function<TooltipComponent, ClientTooltipComponent>> FACTORIES = new HashMap<>();

	public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) { FACTORIES.put(type, (Function<TooltipComponent, ClientTooltipComponent>) factory); }
}

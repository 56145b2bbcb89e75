// Stand-in for NeoForge's RegisterGuiLayersEvent: the GUI layers the client draws each frame.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
	public static final Map<ResourceLocation, LayeredDraw.Layer> LAYERS = new LinkedHashMap<>();

	public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { LAYERS.put(id, layer); }
}

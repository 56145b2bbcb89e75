/*
 * On the client only, registers ImageClientTooltipComponent's constructor as the factory that
 * turns each ImageTooltipData in a tooltip into a drawable component.
 */
package solbebex.failsafesystem;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

@EventBusSubscriber(Dist.CLIENT)
public class RegisterKarmicryToolTipData
{
	@SubscribeEvent
	public static void registerTooltipComponent(RegisterClientTooltipComponentFactoriesEvent Event)
	{
		Event.register(ImageTooltipData.class, ImageClientTooltipComponent::new);
	}
}

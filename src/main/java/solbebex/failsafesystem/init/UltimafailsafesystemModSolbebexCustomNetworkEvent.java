/*
 * Event posted when a serverbound custom message arrives, carrying the sending player, the raw NBT
 * payload and the name read from its "EventName" key.
 */
package solbebex.failsafesystem.init;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class UltimafailsafesystemModSolbebexCustomNetworkEvent extends Event
{
	public final Player Entity;
	public final CompoundTag Data;
	public final String EventName;
	
	public UltimafailsafesystemModSolbebexCustomNetworkEvent(Player Entity, CompoundTag Data)
	{
		this.Entity = Entity;
		this.Data = Data;
		this.EventName = Data.getString("EventName");
	}
}

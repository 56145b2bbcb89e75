// Stand-in for Minecraft's WorldGenLevel: a world-generation view of a level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface WorldGenLevel extends LevelAccessor {
	ServerLevel getLevel();
}

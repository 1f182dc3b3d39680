// stand-in for Minecraft's WorldGenLevel (host class): the world as a feature sees it
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel {
    ServerLevel getLevel();

    BlockState getBlockState(BlockPos pos);

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    RandomSource getRandom();

    int getMinBuildHeight();
}

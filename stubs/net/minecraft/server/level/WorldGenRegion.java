// stand-in for Minecraft's WorldGenRegion (host class): the level as one chunk's features see it; a chunk
// more than one away may not have its terrain yet, so it reads as air and takes no blocks
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final int centerX;
    private final int centerZ;

    public WorldGenRegion(ServerLevel level, int centerX, int centerZ) {
        this.level = level;
        this.centerX = centerX;
        this.centerZ = centerZ;
    }

    private boolean near(BlockPos pos) {
        return Math.max(Math.abs((pos.getX() >> 4) - centerX), Math.abs((pos.getZ() >> 4) - centerZ)) <= 1;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the ring this gives air; Minecraft's region throws instead.
        return near(pos) ? level.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return near(pos) && level.setBlock(pos, state, flags);
    }

    @Override
    public RandomSource getRandom() {
        return level.getRandom();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }
}

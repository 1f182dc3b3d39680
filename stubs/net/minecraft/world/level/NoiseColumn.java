// stand-in for Minecraft's NoiseColumn (host class): one column of the generator's base terrain
package net.minecraft.world.level;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class NoiseColumn {
    private final int x;
    private final int z;
    private final Function<BlockPos, BlockState> terrain;

    public NoiseColumn(int x, int z, Function<BlockPos, BlockState> terrain) {
        this.x = x;
        this.z = z;
        this.terrain = terrain;
    }

    public BlockState getBlock(int y) {
        // Any height is answered by the landscape here, whereas Minecraft's column gives air
        // beyond the heights it stores.
        return terrain.apply(new BlockPos(x, y, z));
    }
}

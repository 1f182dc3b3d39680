// stand-in for Minecraft's ChunkGenerator (host class): its biome source and its base terrain, the landscape
package net.minecraft.world.level.chunk;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * unlike Minecraft's abstract generator, the base column comes from a given function, and the
 * level and random state are ignored
 */
public class ChunkGenerator {
    private final BiomeSource biomeSource;
    private final Function<BlockPos, BlockState> landscape;

    public ChunkGenerator(BiomeSource biomeSource, Function<BlockPos, BlockState> landscape) {
        this.biomeSource = biomeSource;
        this.landscape = landscape;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public NoiseColumn getBaseColumn(int x, int z, WorldGenLevel level, RandomState randomState) {
        return new NoiseColumn(x, z, landscape);
    }
}

// stand-in for Minecraft's BiomeSource (host class): answers the landscape's biome at a quarter position
package net.minecraft.world.level.biome;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class BiomeSource {
    private final Function<BlockPos, ResourceKey<Biome>> biomes;

    public BiomeSource(Function<BlockPos, ResourceKey<Biome>> biomes) {
        this.biomes = biomes;
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return new Holder<>(biomes.apply(new BlockPos(quartX << 2, quartY << 2, quartZ << 2)));
    }
}

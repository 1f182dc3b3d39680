// stand-in for Minecraft's FeaturePlaceContext (host class): the world, origin and random of one placement
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public record FeaturePlaceContext<FC>(WorldGenLevel level, BlockPos origin, RandomSource random) {
}

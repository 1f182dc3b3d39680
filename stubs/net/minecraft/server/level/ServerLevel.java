// stand-in for Minecraft's ServerLevel (host class): a world in memory, blocks set over a landscape that its maker passes in
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerLevel implements WorldGenLevel {
    private final long seed;
    private final Function<BlockPos, BlockState> landscape;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final RandomSource random;
    private final ServerChunkCache chunkSource;
    private final MinecraftServer server = new MinecraftServer();
    private final RegistryAccess registryAccess = new RegistryAccess();

    public ServerLevel(long seed, Function<BlockPos, BlockState> landscape, Function<BlockPos, ResourceKey<Biome>> biomes) {
        this.seed = seed;
        this.landscape = landscape;
        this.random = RandomSource.create(seed);
        this.chunkSource = new ServerChunkCache(new ChunkGenerator(new BiomeSource(biomes), landscape));
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public long getSeed() {
        return seed;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = placed.get(pos);
        return state != null ? state : landscape.apply(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        placed.put(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), state);
        return true;
    }

    // every block set since the world was made, by position
    public Map<BlockPos, BlockState> placed() {
        return placed;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public int getMinBuildHeight() {
        return -64;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}

// the host's part, as a stand-in: does what NeoForge's loader and Minecraft's world generation do,
// and starts the mod's real classes in a small generated world
package caldaTra.just_highways.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

import caldaTra.just_highways.Config;
import caldaTra.just_highways.Just_highways;

public class HighwayExample {
    private static final int SEA_LEVEL = 62;

    // arguments: [seed] [radius in blocks]
    public static void main(String[] args) throws IOException {
        // Seed 99 when none is given; an argument that is not a long throws NumberFormatException.
        long seed = args.length > 0 ? Long.parseLong(args[0]) : 99L;
        Feature<NoneFeatureConfiguration> feature = loadMod(Path.of("run"), new ModContainer(Just_highways.MODID));
        // Read after loadMod, so the default radius uses the config file's values: one grid
        // spacing plus the cell size out from 0,0.
        int radius = args.length > 1 ? Integer.parseInt(args[1]) : Config.GRID_SPACING.get() + Config.CELL_SIZE.get();
        // Landscape, trees and biomes all derive from the seed alone, so one seed always gives the
        // same world.
        ServerLevel level = new ServerLevel(seed, pos -> landscape(seed, pos), pos -> biome(seed, pos));
        generate(feature, level, radius);
        printMap(level, radius, Config.ROAD_HEIGHT.get());
    }

    // the loader's part: constructs the mod, registers Config on the bus its annotation names, loads
    // each config from <gameDir>/config, posts its event, and finds the registered feature
    @SuppressWarnings("unchecked")
    public static Feature<NoneFeatureConfiguration> loadMod(Path gameDir, ModContainer container) throws IOException {
        IEventBus modBus = new IEventBus();
        new Just_highways(modBus, container);
        // Config must carry @EventBusSubscriber, or getAnnotation gives null here; Config joins
        // the mod bus only when the annotation names that bus.
        if (Config.class.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD) {
            modBus.register(Config.class);
        }
        for (ModConfig config : container.getConfigs()) {
            Path file = gameDir.resolve("config").resolve(config.getFileName());
            // Checked before load, because load writes a missing file with its defaults.
            System.out.println("config: " + file + (Files.exists(file) ? "" : " (written with defaults)"));
            config.getSpec().load(file);
            // Posted after load, so handlers of the event see the file's values.
            modBus.post(new ModConfigEvent(config));
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(Just_highways.MODID, "highway");
        // An id that is not registered gives null from this registry, and the cast passes that
        // null on to the caller.
        Feature<?> feature = BuiltInRegistries.FEATURE.get(id);
        System.out.println("feature: " + id + (feature == null ? " not registered" : " found"));
        return (Feature<NoneFeatureConfiguration>) feature;
    }

    // the world's part: the placed feature runs once in every chunk from -radius to +radius, on the
    // region around that chunk, with the chunk's corner as origin and a random seeded for that chunk
    public static void generate(Feature<NoneFeatureConfiguration> feature, ServerLevel level, int radius) {
        // Starts at the chunk corner at or below -radius: radius 170 gives floorDiv(-170, 16) =
        // -11, so x runs from -176.
        for (int x = Math.floorDiv(-radius, 16) * 16; x <= radius; x += 16) {
            for (int z = Math.floorDiv(-radius, 16) * 16; z <= radius; z += 16) {
                // Multiplication binds before ^, so this mixes the world seed with x and z; a
                // chunk gets the same draws on every run with one seed.
                RandomSource random = RandomSource.create(level.getSeed() ^ x * 341873128712L ^ z * 132897987541L);
                // x >> 4 is the chunk index and floors for negatives: -176 >> 4 = -11.
                feature.place(new FeaturePlaceContext<>(new WorldGenRegion(level, x >> 4, z >> 4), new BlockPos(x, level.getMinBuildHeight(), z), random));
            }
        }
    }

    // hills from about y 50 to 80, water up to sea level, now and then a tree: a log column with leaves on top
    static BlockState landscape(long seed, BlockPos pos) {
        // Two sine waves of amplitude 8 and 7 around 65 put the ground between 50 and 80.
        int ground = 65 + (int) Math.round(8 * Math.sin(pos.getX() / 61.0 + seed % 11) + 7 * Math.sin(pos.getZ() / 47.0 + seed % 13));
        int y = pos.getY();
        Block block = Blocks.AIR;
        if (y < ground) {
            block = Blocks.STONE;
        } else if (y == ground) {
            // Ground below sea level is the stone bed under the water, never grass.
            block = ground >= SEA_LEVEL ? Blocks.GRASS_BLOCK : Blocks.STONE;
        } else if (y <= SEA_LEVEL) {
            block = Blocks.WATER;
        } else if (ground >= SEA_LEVEL && y <= ground + 6 && tree(seed, pos)) {
            block = y <= ground + 4 ? Blocks.OAK_LOG : Blocks.OAK_LEAVES;
        }
        return block.defaultBlockState();
    }

    private static boolean tree(long seed, BlockPos pos) {
        long h = seed ^ pos.getX() * 3129871L ^ pos.getZ() * 116129781L;
        h = h * h * 42317861L + h * 11L;
        // floorMod keeps negative hashes in range: about one column in 40 holds a tree in forest,
        // one in 400 in plains.
        return Math.floorMod(h >> 16, biome(seed, pos) == Biomes.FOREST ? 40 : 400) == 0;
    }

    static ResourceKey<Biome> biome(long seed, BlockPos pos) {
        return Math.sin(pos.getX() / 160.0 + seed % 7) + Math.cos(pos.getZ() / 130.0) > 0.5 ? Biomes.FOREST : Biomes.PLAINS;
    }

    // top-down map at the road height, one character for 8x8 blocks, then a legend and a count by block id
    private static void printMap(ServerLevel level, int radius, int roadHeight) {
        Map<String, Character> letters = new LinkedHashMap<>();
        int start = Math.floorDiv(-radius, 8) * 8;
        // Runs to radius + 15 because the last generated chunk starts at or below radius and
        // reaches 15 blocks further.
        for (int z = start; z <= radius + 15; z += 8) {
            StringBuilder row = new StringBuilder();
            for (int x = start; x <= radius + 15; x += 8) {
                char c = '.';
                // Stops at the first placed block of the 8x8 cell. Letters go A, B, C in the order
                // block ids are first met.
                for (int i = 0; i < 64 && c == '.'; i++) {
                    BlockState state = level.placed().get(new BlockPos(x + i % 8, roadHeight, z + i / 8));
                    if (state != null) c = letters.computeIfAbsent(id(state), k -> (char) ('A' + letters.size()));
                }
                row.append(c);
            }
            System.out.println(row);
        }
        letters.forEach((id, c) -> System.out.println(c + " " + id));
        Map<String, Integer> counts = new TreeMap<>();
        // Counts placed blocks at every height, not only the road height.
        level.placed().values().forEach(state -> counts.merge(id(state), 1, Integer::sum));
        counts.forEach((id, n) -> System.out.println(n + " " + id));
    }

    private static String id(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }
}

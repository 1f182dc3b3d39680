package caldaTra.just_highways.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModContainer;

import caldaTra.just_highways.Just_highways;
import caldaTra.just_highways.example.HighwayExample;

// small worlds with gridSpacing 128: nodes every 4 cells, the road deck at y 70
class HighwayFeatureTest {
    /**
     * Cells are 32 blocks, so a node tile's centre lies at +15 from the node and its borders at +0
     * and +31.
     */
    private static final String GRID = "[grid]\ngridSpacing = 128\n";
    // every node active and every edge open: all nodes are intersections
    private static final String FULL_GRID = GRID + "[topology]\nedgeConnectProbability = 1.0\nnodeActiveProbability = 1.0\n";
    /**
     * Ground tops out at y 60, ten blocks under the deck at y 70.
     */
    private static final Function<BlockPos, BlockState> FLAT = pos -> (pos.getY() <= 60 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    private static final Function<BlockPos, ResourceKey<Biome>> FOREST = pos -> Biomes.FOREST;

    @TempDir
    Path gameDir;

    // loads the mod with this config file, as the example does, and generates a world of the given radius
    private ServerLevel world(String toml, Function<BlockPos, BlockState> landscape, Function<BlockPos, ResourceKey<Biome>> biomes, int radius) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        // Written before loadMod, so the load reads this file instead of writing defaults.
        Files.writeString(gameDir.resolve("config/just_highways-common.toml"), toml);
        // Fixed seed 7 gives the same random draws on every run.
        ServerLevel level = new ServerLevel(7L, landscape, biomes);
        HighwayExample.generate(HighwayExample.loadMod(gameDir, new ModContainer(Just_highways.MODID)), level, radius);
        return level;
    }

    private static Block block(ServerLevel level, int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    private static Block deck(ServerLevel level, int x, int z) {
        return block(level, x, 70, z);
    }

    private static boolean road(ServerLevel level, int x, int z) {
        // Any non-air block at deck height counts as road.
        return deck(level, x, z) != Blocks.AIR;
    }

    @Test
    void nodeTilesTurnTowardTheStraightRoadsThatLeaveThem() throws IOException {
        // Radius 288 reaches the node tiles at ±256 and one straight tile beyond them.
        ServerLevel level = world(GRID, FLAT, FOREST, 288);
        Set<Block> nodeTiles = new HashSet<>();
        for (int nx = -256; nx <= 256; nx += 128) {
            for (int nz = -256; nz <= 256; nz += 128) {
                // lane at the tile's border and the straight tile beyond it: north, south, west, east
                int[][] sides = {{15, 0, 15, -1}, {15, 31, 15, 32}, {0, 15, -1, 15}, {31, 15, 32, 15}};
                boolean node = road(level, nx + 15, nz + 15);
                for (int[] side : sides) {
                    boolean beyond = road(level, nx + side[2], nz + side[3]);
                    // A straight tile lies past a side exactly when the node exists and its lane
                    // reaches that border.
                    assertEquals(node && road(level, nx + side[0], nz + side[1]), beyond, "node " + nx + "," + nz);
                }
                if (node) nodeTiles.add(deck(level, nx + 15, nz + 15));
                // the three straight tiles of the east and the south edge come whole or not at all
                for (int cell = 64; cell <= 96 && nx < 256 && nz < 256; cell += 32) {
                    assertEquals(road(level, nx + 32, nz + 15), road(level, nx + cell, nz + 15));
                    assertEquals(road(level, nx + 15, nz + 32), road(level, nx + 15, nz + cell));
                }
            }
        }
        // All three node tiles seen in the default topology must show up somewhere.
        assertTrue(nodeTiles.containsAll(Set.of(Blocks.WHITE_CONCRETE, Blocks.YELLOW_CONCRETE, Blocks.ORANGE_CONCRETE)), nodeTiles.toString());
    }

    @Test
    void configFileChoosesStructureVariants() throws IOException {
        // With one variant, every straight tile is cyan and the node tiles stay white.
        ServerLevel only01 = world(FULL_GRID + "[variants]\nstraightVariants = [\"highway_straight_01:1\"]\n", FLAT, FOREST, 160);
        assertEquals(Blocks.WHITE_CONCRETE, deck(only01, 128 + 15, 15));
        for (int x = 32; x < 128; x += 32) assertEquals(Blocks.CYAN_CONCRETE, deck(only01, x + 15, 15));

        // a weight that is not a number counts as 1: both variants come about equally often
        ServerLevel mixed = world(FULL_GRID + "[variants]\nstraightVariants = [\"highway_straight:x\", \"highway_straight_01:1\"]\n", FLAT, FOREST, 160);
        int cyan = 0;
        int total = 0;
        for (int line = -128; line <= 128; line += 128) {
            for (int cell = -96; cell < 128; cell += 32) {
                // Skips the node tiles. Cells -96 to 96 on three lines in both directions give 36
                // straight tiles.
                if (cell % 128 == 0) continue;
                total += 2;
                if (deck(mixed, cell + 15, line + 15) == Blocks.CYAN_CONCRETE) cyan++;
                if (deck(mixed, line + 15, cell + 15) == Blocks.CYAN_CONCRETE) cyan++;
            }
        }
        // With total 36, cyan must fall strictly between 9 and 27.
        assertTrue(cyan > total / 4 && cyan < total * 3 / 4, cyan + " of " + total);

        // a structure that does not exist is reported and its tiles are left out
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes the message land in the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        ServerLevel missing;
        try {
            missing = world(FULL_GRID + "[variants]\nstraightVariants = [\"no_such_tile:1\"]\n", FLAT, FOREST, 160);
        } finally {
            // Restored in finally, so a failing load does not leave System.out captured.
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("structure not found: just_highways:no_such_tile"));
        assertEquals(Blocks.AIR, deck(missing, 32 + 15, 15));
        // Only the straight tiles go; the node at 0,0 is still built.
        assertEquals(Blocks.WHITE_CONCRETE, deck(missing, 15, 15));
    }

    @Test
    void coveredTilesAndTheirIntersectionBecomeTunnels() throws IOException {
        // a ridge up to y 80 over the straight tiles at x -32, 32 and 96 east of node 0,0, not over the node
        // itself nor the tile at x 64; neighbour tiles lie beyond the chunks a feature may read
        ServerLevel level = world(FULL_GRID, pos -> {
            // The ridge covers x -32..-1, 32..63 and 96..127 within z 0..31, rising ten blocks
            // above the deck.
            boolean ridge = pos.getZ() >= 0 && pos.getZ() < 32 && pos.getX() >= -32 && pos.getX() < 128 && Math.floorMod(pos.getX(), 64) >= 32;
            return (pos.getY() <= (ridge ? 80 : 60) ? Blocks.STONE : Blocks.AIR).defaultBlockState();
        }, FOREST, 160);
        assertEquals(Blocks.STONE_BRICKS, deck(level, -32 + 15, 15));
        assertEquals(Blocks.STONE_BRICKS, deck(level, 32 + 15, 15));
        // The node between covered tiles takes its own tunnel form.
        assertEquals(Blocks.BRICKS, deck(level, 15, 15));
        // covered on both sides along its line, the tile at x 64 takes the tunnel; at x -64 only one side is
        assertEquals(Blocks.STONE_BRICKS, deck(level, 64 + 15, 15));
        assertNotEquals(Blocks.STONE_BRICKS, deck(level, -64 + 15, 15));
        assertTrue(road(level, -64 + 15, 15));
        // Node 128,0 sits outside the ridge and stays a plain intersection.
        assertEquals(Blocks.WHITE_CONCRETE, deck(level, 128 + 15, 15));
    }

    @Test
    void pillarsReachTheGroundThroughWaterAndTrees() throws IOException {
        // stone up to y 50, water up to 58, and a tree standing at 48,9 under a pillar of the straight tile at x 32
        ServerLevel level = world(FULL_GRID, pos -> {
            int y = pos.getY();
            boolean tree = pos.getX() == 48 && pos.getZ() == 9;
            Block block = y <= 50 ? Blocks.STONE : tree && y <= 64 ? Blocks.OAK_LOG : tree && y <= 66 ? Blocks.OAK_LEAVES
                    : y <= 58 ? Blocks.WATER : Blocks.AIR;
            return block.defaultBlockState();
        }, FOREST, 160);
        Set<Block> andesite = Set.of(Blocks.ANDESITE, Blocks.POLISHED_ANDESITE, Blocks.ANDESITE_WALL);
        // a 2x2 pillar at each support offset (x 32 and 48), one block in from each long edge (z 9 and 22)
        for (int x : new int[] {32, 33, 48, 49}) {
            for (int z : new int[] {9, 10, 21, 22}) {
                for (int y = 51; y <= 69; y++) {
                    Block block = block(level, x, y, z);
                    // Under water the pillar is tuff, except in the tree column, which holds no
                    // water.
                    boolean water = y <= 58 && !(x == 48 && z == 9);
                    assertTrue(water ? block == Blocks.TUFF : andesite.contains(block), x + "," + y + "," + z + ": " + block);
                }
                // The pillar stops on the stone at y 50 and leaves it in place.
                assertEquals(Blocks.STONE, block(level, x, 50, z));
            }
        }
        // The pillar stays 2x2: the blocks beside it remain air, even at the tree's height.
        assertEquals(Blocks.AIR, block(level, 34, 65, 9));
        assertEquals(Blocks.AIR, block(level, 32, 65, 11));
    }

    @Test
    void excludedBiomeRemovesTheWholeEdgeAndReshapesItsNodes() throws IOException {
        // plains under one cell of the edge from node 0,0 to node 128,0; a malformed id is skipped
        ServerLevel level = world(FULL_GRID + "excludedBiomes = [\"Not A Biome\", \"minecraft:plains\"]\n", FLAT,
                pos -> pos.getX() >= 64 && pos.getX() < 96 && pos.getZ() >= 0 && pos.getZ() < 32 ? Biomes.PLAINS : Biomes.FOREST, 160);
        // One plains cell removes all three straight tiles of the edge.
        for (int x = 32; x < 128; x += 32) assertEquals(Blocks.AIR, deck(level, x + 15, 15));
        assertEquals(Blocks.YELLOW_CONCRETE, deck(level, 15, 15));
        // The lane at the node tile's east border is gone as well.
        assertEquals(Blocks.AIR, deck(level, 31, 15));
        assertEquals(Blocks.YELLOW_CONCRETE, deck(level, 128 + 15, 15));
        assertEquals(Blocks.AIR, deck(level, 128, 15));
        // The other edges of node 0,0 remain.
        assertTrue(road(level, -32 + 15, 15));
    }
}

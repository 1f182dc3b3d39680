// stand-in for Minecraft's Blocks (host class): the blocks that the mod, its structure files and the landscapes use
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/**
 * block tags are fixed in code here, with only the oak log and oak leaves tagged; Minecraft loads
 * tags from data packs, where many other blocks are in tags too
 */
public class Blocks {
    public static final Block AIR = block("air");
    public static final Block STONE = block("stone");
    public static final Block GRASS_BLOCK = block("grass_block");
    public static final Block WATER = new Block("minecraft:water", Set.of(), new FluidState(new Fluid(Set.of(FluidTags.WATER))));
    public static final Block OAK_LOG = new Block("minecraft:oak_log", Set.of(BlockTags.LOGS), FluidState.EMPTY);
    public static final Block OAK_LEAVES = new Block("minecraft:oak_leaves", Set.of(BlockTags.LEAVES), FluidState.EMPTY);
    public static final Block ANDESITE = block("andesite");
    public static final Block POLISHED_ANDESITE = block("polished_andesite");
    public static final Block ANDESITE_WALL = block("andesite_wall");
    public static final Block TUFF = block("tuff");
    public static final Block GRAY_CONCRETE = block("gray_concrete");
    public static final Block CYAN_CONCRETE = block("cyan_concrete");
    public static final Block WHITE_CONCRETE = block("white_concrete");
    public static final Block YELLOW_CONCRETE = block("yellow_concrete");
    public static final Block ORANGE_CONCRETE = block("orange_concrete");
    public static final Block STONE_BRICKS = block("stone_bricks");
    public static final Block BRICKS = block("bricks");
    public static final Block MUD_BRICKS = block("mud_bricks");
    public static final Block DEEPSLATE_BRICKS = block("deepslate_bricks");

    private static Block block(String name) {
        return new Block("minecraft:" + name, Set.of(), FluidState.EMPTY);
    }
}

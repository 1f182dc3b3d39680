// stand-in for Minecraft's BlockState (host class): a block with its tags and fluid; shapes are the engine's
package net.minecraft.world.level.block.state;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final Set<TagKey<Block>> tags;
    private final FluidState fluid;

    public BlockState(Block block, Set<TagKey<Block>> tags, FluidState fluid) {
        this.block = block;
        this.tags = tags;
        this.fluid = fluid;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public FluidState getFluidState() {
        return fluid;
    }

    // block shapes are the engine's: the state comes back unchanged
    public BlockState updateShape(Direction direction, BlockState neighbor, WorldGenLevel level, BlockPos pos, BlockPos neighborPos) {
        return this;
    }
}

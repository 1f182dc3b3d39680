// stand-in for Minecraft's Block (host class): registered under its id, with one state
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * unlike Minecraft's Block, registers itself when built and has just one state
 */
public class Block {
    private final BlockState defaultState;

    public Block(String id, Set<TagKey<Block>> tags, FluidState fluid) {
        this.defaultState = new BlockState(this, tags, fluid);
        BuiltInRegistries.BLOCK.register(ResourceLocation.parse(id), this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}

// stand-in for Minecraft's BlockTags (host class): the block tags that the mod reads
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> LOGS = new TagKey<>(ResourceLocation.parse("logs"));
    public static final TagKey<Block> LEAVES = new TagKey<>(ResourceLocation.parse("leaves"));
}

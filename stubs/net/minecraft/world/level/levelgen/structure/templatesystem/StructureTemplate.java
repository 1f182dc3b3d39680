// stand-in for Minecraft's StructureTemplate (host class): reads size, palette and blocks, and places them turned
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * loads blocks from structure NBT and places them turned about the given position, handling less
 * than Minecraft's template does
 */
public class StructureTemplate {
    private BlockPos size = new BlockPos(0, 0, 0);
    private final List<BlockPos> positions = new ArrayList<>();
    private final List<BlockState> states = new ArrayList<>();

    public void load(HolderLookup.RegistryLookup<Block> blocks, CompoundTag nbt) {
        CompoundBinaryTag tag = nbt.tag();
        size = position(tag.getList("size"));
        List<BlockState> palette = new ArrayList<>();
        ListBinaryTag paletteList = tag.getList("palette");
        for (int i = 0; i < paletteList.size(); i++) {
            // only each palette entry's Name is read, giving the block's default state, where
            // Minecraft also reads its Properties
            palette.add(blocks.get(ResourceLocation.parse(paletteList.getCompound(i).getString("Name"))).defaultBlockState());
        }
        ListBinaryTag blockList = tag.getList("blocks");
        for (int i = 0; i < blockList.size(); i++) {
            positions.add(position(blockList.getCompound(i).getList("pos")));
            states.add(palette.get(blockList.getCompound(i).getInt("state")));
        }
    }

    /**
     * the pivot and random are unused, and no processors, mirror, entities or block entities
     * apply, all of which Minecraft's template handles
     */
    public boolean placeInWorld(WorldGenLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (positions.isEmpty()) return false;
        for (int i = 0; i < positions.size(); i++) {
            level.setBlock(turn(pos, positions.get(i), settings.getRotation()), states.get(i), flags);
        }
        return true;
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos far = turn(pos, new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1), settings.getRotation());
        return new BoundingBox(Math.min(pos.getX(), far.getX()), Math.min(pos.getY(), far.getY()), Math.min(pos.getZ(), far.getZ()),
                Math.max(pos.getX(), far.getX()), Math.max(pos.getY(), far.getY()), Math.max(pos.getZ(), far.getZ()));
    }

    private static BlockPos position(ListBinaryTag xyz) {
        return new BlockPos(xyz.getInt(0), xyz.getInt(1), xyz.getInt(2));
    }

    // pos plus offset turned about pos, as Minecraft turns template positions
    private static BlockPos turn(BlockPos pos, BlockPos offset, Rotation rotation) {
        int x = offset.getX();
        int z = offset.getZ();
        int y = pos.getY() + offset.getY();
        return switch (rotation) {
            case NONE -> new BlockPos(pos.getX() + x, y, pos.getZ() + z);
            case CLOCKWISE_90 -> new BlockPos(pos.getX() - z, y, pos.getZ() + x);
            case CLOCKWISE_180 -> new BlockPos(pos.getX() - x, y, pos.getZ() - z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(pos.getX() + z, y, pos.getZ() - x);
        };
    }
}

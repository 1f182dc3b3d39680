// stand-in for Minecraft's QuartPos (host class): biome positions, one per 4 blocks
package net.minecraft.core;

public class QuartPos {
    public static int fromBlock(int block) {
        return block >> 2;
    }
}

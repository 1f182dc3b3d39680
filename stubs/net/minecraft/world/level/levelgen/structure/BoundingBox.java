// stand-in for Minecraft's BoundingBox (host class): a box of blocks, both ends inside
package net.minecraft.world.level.levelgen.structure;

public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
}

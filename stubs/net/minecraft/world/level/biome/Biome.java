// stand-in for Minecraft's Biome (host class): biomes are known here by key alone
package net.minecraft.world.level.biome;

public class Biome {
}

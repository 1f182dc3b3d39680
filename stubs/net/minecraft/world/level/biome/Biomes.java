// stand-in for Minecraft's Biomes (host class): the biome keys that the mod and the landscapes use
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Biomes {
    public static final ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME, ResourceLocation.parse("plains"));
    public static final ResourceKey<Biome> FOREST = ResourceKey.create(Registries.BIOME, ResourceLocation.parse("forest"));
}

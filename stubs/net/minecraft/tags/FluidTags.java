// stand-in for Minecraft's FluidTags (host class): the fluid tag that the mod reads
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    public static final TagKey<Fluid> WATER = new TagKey<>(ResourceLocation.parse("water"));
}

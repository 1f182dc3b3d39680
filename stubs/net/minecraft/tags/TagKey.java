// stand-in for Minecraft's TagKey (host class): a named tag
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
}

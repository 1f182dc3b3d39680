// stand-in for Minecraft's Fluid (host class): a fluid and the tags it is in
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public record Fluid(Set<TagKey<Fluid>> tags) {
}

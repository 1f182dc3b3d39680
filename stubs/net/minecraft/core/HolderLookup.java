// stand-in for Minecraft's HolderLookup (host class): entries of a registry looked up by id
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface HolderLookup {
    interface RegistryLookup<T> {
        T get(ResourceLocation id);
    }
}

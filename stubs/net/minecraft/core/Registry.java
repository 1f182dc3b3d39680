// stand-in for Minecraft's Registry (host class): entries by id; an unknown id gives the registry's default
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements HolderLookup.RegistryLookup<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();
    private final Supplier<T> defaultValue;

    public Registry(Supplier<T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void register(ResourceLocation id, T value) {
        entries.put(id, value);
    }

    @Override
    public T get(ResourceLocation id) {
        T fallback = defaultValue.get();
        return entries.getOrDefault(id, fallback);
    }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> entry : entries.entrySet()) {
            if (entry.getValue() == value) return entry.getKey();
        }
        // Null even with a default set; Minecraft's defaulted registries, like blocks, give the
        // default's key.
        return null;
    }
}

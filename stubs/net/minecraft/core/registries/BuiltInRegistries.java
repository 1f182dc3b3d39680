// stand-in for Minecraft's BuiltInRegistries (host class): the registries that the mod and the host use
package net.minecraft.core.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;

public class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(() -> null);
    public static final Registry<Block> BLOCK = register(Registries.BLOCK, () -> Blocks.AIR);
    public static final Registry<Feature<?>> FEATURE = register(Registries.FEATURE, () -> null);

    private static <T> Registry<T> register(ResourceKey<Registry<T>> key, Supplier<T> defaultValue) {
        Registry<T> registry = new Registry<>(defaultValue);
        REGISTRY.register(key.location(), registry);
        return registry;
    }
}

/*
 * Collects the mod's world-gen features in a deferred register keyed by the mod id; register must
 * be called with the mod event bus before its entries exist.
 */
package caldaTra.just_highways.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import caldaTra.just_highways.Just_highways;
import caldaTra.just_highways.worldgen.HighwayFeature;

public class ModFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, Just_highways.MODID);

    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> HIGHWAY =
            FEATURES.register("highway", () -> new HighwayFeature(NoneFeatureConfiguration.CODEC));

    public static void register(IEventBus eventBus) {
        FEATURES.register(eventBus);
    }
}

/*
 * Mod entry point: the loader constructs it with the mod's event bus and container, and it wires
 * up the common config and the registration of world-gen features.
 */
package caldaTra.just_highways;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import caldaTra.just_highways.init.ModFeatures;

@Mod(Just_highways.MODID)
public class Just_highways {
    public static final String MODID = "just_highways";

    public Just_highways(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        ModFeatures.register(modEventBus);
    }
}

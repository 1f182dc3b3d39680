// stand-in for NeoForge's ModConfigEvent (host class): posted on the mod bus when a config is loaded
package net.neoforged.fml.event.config;

import net.neoforged.fml.config.ModConfig;

public class ModConfigEvent {
    private final ModConfig config;

    public ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    public ModConfig getConfig() {
        return config;
    }
}

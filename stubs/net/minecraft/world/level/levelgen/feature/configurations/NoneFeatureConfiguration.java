// stand-in for Minecraft's NoneFeatureConfiguration (host class): the empty feature config
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;

public class NoneFeatureConfiguration {
    public static final Codec<NoneFeatureConfiguration> CODEC = new Codec<>() {
    };
}

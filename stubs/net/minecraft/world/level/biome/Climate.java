// stand-in for Minecraft's Climate (host class): the sampler is only handed on
package net.minecraft.world.level.biome;

public class Climate {
    public static class Sampler {
    }
}

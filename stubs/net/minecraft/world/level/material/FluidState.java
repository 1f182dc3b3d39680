// stand-in for Minecraft's FluidState (host class): the fluid a block holds, or none
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public record FluidState(Fluid fluid) {
    public static final FluidState EMPTY = new FluidState(null);

    public boolean isEmpty() {
        return fluid == null;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid != null && fluid.tags().contains(tag);
    }
}

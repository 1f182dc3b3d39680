// stand-in for Minecraft's CompoundTag (host class): an NBT compound read by adventure-nbt
package net.minecraft.nbt;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public record CompoundTag(CompoundBinaryTag tag) {
}

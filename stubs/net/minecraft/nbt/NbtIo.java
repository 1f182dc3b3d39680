// stand-in for Minecraft's NbtIo (host class): reads gzip NBT through adventure-nbt
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;

import net.kyori.adventure.nbt.BinaryTagIO;

public class NbtIo {
    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        return new CompoundTag(BinaryTagIO.unlimitedReader().read(stream, BinaryTagIO.Compression.GZIP));
    }
}

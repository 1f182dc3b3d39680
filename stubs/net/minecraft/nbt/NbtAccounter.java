// stand-in for Minecraft's NbtAccounter (host class): no read limit is kept
package net.minecraft.nbt;

public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}

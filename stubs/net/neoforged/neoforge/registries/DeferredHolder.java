// stand-in for NeoForge's DeferredHolder (host class): an entry that is made when its register is handed the bus
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    T value;

    @Override
    public T get() {
        // This gives null before the entries are made, whereas NeoForge's holder throws then.
        return value;
    }
}

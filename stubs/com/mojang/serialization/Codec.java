// stand-in for DataFixerUpper's Codec (host library): a bare type, nothing is serialised here
package com.mojang.serialization;

public interface Codec<A> {
}

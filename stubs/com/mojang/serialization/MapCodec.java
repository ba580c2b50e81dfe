// Stand-in for Mojang DataFixerUpper's MapCodec: only what the Matter Orb mod and the stand-in game use.
// The stand-in game never serialises blocks through codecs; a MapCodec here only carries how to make its value.
package com.mojang.serialization;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public static <A> MapCodec<A> unit(A defaultValue) {
        return unit(() -> defaultValue);
    }

    public static <A> MapCodec<A> unit(Supplier<A> defaultValue) {
        return new MapCodec<>() {
            @Override
            public String toString() {
                return "UnitCodec[" + defaultValue.get() + "]";
            }
        };
    }
}

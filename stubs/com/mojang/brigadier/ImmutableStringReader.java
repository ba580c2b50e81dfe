// Stand-in for Mojang brigadier's ImmutableStringReader: only what the Matter Orb mod and the stand-in game use.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();
}

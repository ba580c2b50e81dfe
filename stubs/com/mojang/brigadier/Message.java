// Stand-in for Mojang brigadier's Message: only what the Matter Orb mod and the stand-in game use.
package com.mojang.brigadier;

public interface Message {
    String getString();
}

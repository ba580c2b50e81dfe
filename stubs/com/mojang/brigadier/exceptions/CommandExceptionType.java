// Stand-in for Mojang brigadier's CommandExceptionType: only what the Matter Orb mod and the stand-in game use.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}

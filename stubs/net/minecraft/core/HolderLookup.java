// Stand-in for Minecraft's HolderLookup: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** The registries a save or a load may look things up in (the stand-in's registries are all built in). */
    interface Provider {
    }
}

// Stand-in for Minecraft's DefaultedRegistry: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}

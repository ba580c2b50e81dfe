// Stand-in for Minecraft's StreamDecoder: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}

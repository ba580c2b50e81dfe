// Stand-in for Minecraft's StreamEncoder: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}

// Stand-in for Minecraft's ChunkPos: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.level;

public class ChunkPos {
    public static long asLong(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }
}

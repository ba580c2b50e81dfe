/*
 * Holds the size limits for range boxes and turns a centre plus three sizes into a block-aligned
 * AABB. Sizes are clamped to 3 through 15 before use, and the box spans that many whole blocks on
 * each axis around the centre.
 */
package com.velrovan.matter_orb;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

final class MatterOrbRanges {
    static final int MIN_SIZE = 3;
    static final int DEFAULT_SIZE = 3;
    static final int MAX_SIZE = 15;
    static final int MAX_HALF_SIZE = 7;

    private MatterOrbRanges() {
    }

    static AABB box(MatterOrbRangeHolder holder) {
        return centeredBox(holder.rangeCenter(), holder.getRangeX(), holder.getRangeY(), holder.getRangeZ());
    }

    static AABB defaultBox(BlockPos center) {
        return centeredBox(center, DEFAULT_SIZE, DEFAULT_SIZE, DEFAULT_SIZE);
    }

    static AABB centeredBox(BlockPos center, int sizeX, int sizeY, int sizeZ) {
        int clampedX = clampSize(sizeX);
        int clampedY = clampSize(sizeY);
        int clampedZ = clampSize(sizeZ);

        // Odd sizes give a symmetric box, while even sizes put the extra block east, up or south.
        // For size 4, west is (4 - 1) / 2 = 1 and east is 4 - 1 - 1 = 2, so the box covers centre
        // - 1 to centre + 2, which is four blocks.
        int west = lowerHalf(clampedX);
        int down = lowerHalf(clampedY);
        int north = lowerHalf(clampedZ);
        int east = clampedX - 1 - west;
        int up = clampedY - 1 - down;
        int south = clampedZ - 1 - north;

        // The +1 on the max corner includes the whole far block, since a block at x spans from x
        // to x + 1.
        return new AABB(
                center.getX() - west,
                center.getY() - down,
                center.getZ() - north,
                center.getX() + east + 1,
                center.getY() + up + 1,
                center.getZ() + south + 1
        );
    }

    private static int lowerHalf(int size) {
        return (clampSize(size) - 1) / 2;
    }

    static int clampSize(int size) {
        return Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
    }
}

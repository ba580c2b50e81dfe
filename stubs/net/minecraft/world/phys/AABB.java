// Stand-in for Minecraft's AABB: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public class AABB {
    private static final double EPSILON = 1.0E-7;
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB(Vec3 start, Vec3 end) {
        this(start.x, start.y, start.z, end.x, end.y, end.z);
    }

    public Vec3 getCenter() {
        return new Vec3(minX + (maxX - minX) * 0.5, minY + (maxY - minY) * 0.5, minZ + (maxZ - minZ) * 0.5);
    }

    public AABB inflate(double amount) {
        return inflate(amount, amount, amount);
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB expandTowards(Vec3 vec) {
        return expandTowards(vec.x, vec.y, vec.z);
    }

    public AABB expandTowards(double x, double y, double z) {
        double x1 = minX;
        double y1 = minY;
        double z1 = minZ;
        double x2 = maxX;
        double y2 = maxY;
        double z2 = maxZ;
        if (x < 0.0) {
            x1 += x;
        } else if (x > 0.0) {
            x2 += x;
        }
        if (y < 0.0) {
            y1 += y;
        } else if (y > 0.0) {
            y2 += y;
        }
        if (z < 0.0) {
            z1 += z;
        } else if (z > 0.0) {
            z2 += z;
        }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    public AABB move(double x, double y, double z) {
        return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB move(Vec3 vec) {
        return move(vec.x, vec.y, vec.z);
    }

    public boolean intersects(AABB other) {
        return intersects(other.minX, other.minY, other.minZ, other.maxX, other.maxY, other.maxZ);
    }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    public boolean contains(Vec3 vec) {
        return contains(vec.x, vec.y, vec.z);
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    /** Where the segment from one point to the other first enters this box through a face. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] scale = {1.0};
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        boolean hit = clipFace(scale, dx, minX, maxX, from.x, dy, minY, maxY, from.y, dz, minZ, maxZ, from.z)
                | clipFace(scale, dy, minY, maxY, from.y, dz, minZ, maxZ, from.z, dx, minX, maxX, from.x)
                | clipFace(scale, dz, minZ, maxZ, from.z, dx, minX, maxX, from.x, dy, minY, maxY, from.y);
        if (!hit) {
            return Optional.empty();
        }
        return Optional.of(from.add(scale[0] * dx, scale[0] * dy, scale[0] * dz));
    }

    private static boolean clipFace(double[] scale, double d, double min, double max, double start,
            double d2, double min2, double max2, double start2, double d3, double min3, double max3, double start3) {
        boolean hit = false;
        if (d > EPSILON) {
            hit = clipPoint(scale, d, d2, d3, min, min2, max2, min3, max3, start, start2, start3);
        } else if (d < -EPSILON) {
            hit = clipPoint(scale, d, d2, d3, max, min2, max2, min3, max3, start, start2, start3);
        }
        return hit;
    }

    private static boolean clipPoint(double[] scale, double d, double d2, double d3, double plane, double min2,
            double max2, double min3, double max3, double start, double start2, double start3) {
        double t = (plane - start) / d;
        double p2 = start2 + t * d2;
        double p3 = start3 + t * d3;
        if (0.0 < t && t < scale[0] && min2 - EPSILON < p2 && p2 < max2 + EPSILON
                && min3 - EPSILON < p3 && p3 < max3 + EPSILON) {
            scale[0] = t;
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof AABB box && Double.compare(box.minX, minX) == 0
                && Double.compare(box.minY, minY) == 0 && Double.compare(box.minZ, minZ) == 0
                && Double.compare(box.maxX, maxX) == 0 && Double.compare(box.maxY, maxY) == 0
                && Double.compare(box.maxZ, maxZ) == 0;
    }

    @Override
    public int hashCode() {
        // Gives other hash numbers than Minecraft's AABB, which folds the six values without the
        // starting 1 that Objects.hash adds; equal boxes still hash equal.
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}

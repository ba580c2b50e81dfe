// Stand-in for Minecraft's BlockPos: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class BlockPos extends Vec3i {
    public static final StreamCodec<FriendlyByteBuf, BlockPos> STREAM_CODEC =
            StreamCodec.of((buf, pos) -> buf.writeLong(pos.asLong()), buf -> BlockPos.of(buf.readLong()));
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    private static final int PACKED_XZ = 26;
    private static final int PACKED_Y = 12;
    private static final long X_MASK = (1L << PACKED_XZ) - 1L;
    private static final long Y_MASK = (1L << PACKED_Y) - 1L;
    private static final long Z_MASK = (1L << PACKED_XZ) - 1L;
    private static final int Z_OFFSET = PACKED_Y;
    private static final int X_OFFSET = PACKED_Y + PACKED_XZ;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i vec) {
        this(vec.getX(), vec.getY(), vec.getZ());
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & X_MASK) << X_OFFSET | ((long) y & Y_MASK) | ((long) z & Z_MASK) << Z_OFFSET;
    }

    public static int getX(long packed) {
        return (int) (packed << 64 - X_OFFSET - PACKED_XZ >> 64 - PACKED_XZ);
    }

    public static int getY(long packed) {
        return (int) (packed << 64 - PACKED_Y >> 64 - PACKED_Y);
    }

    public static int getZ(long packed) {
        return (int) (packed << 64 - Z_OFFSET - PACKED_XZ >> 64 - PACKED_XZ);
    }

    public static BlockPos of(long packed) {
        return new BlockPos(getX(packed), getY(packed), getZ(packed));
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    @Override
    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(Vec3i vec) {
        return offset(vec.getX(), vec.getY(), vec.getZ());
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos above(int distance) {
        return relative(Direction.UP, distance);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public BlockPos below(int distance) {
        return relative(Direction.DOWN, distance);
    }

    public BlockPos immutable() {
        return this;
    }

    public BlockPos.MutableBlockPos mutable() {
        return new BlockPos.MutableBlockPos(getX(), getY(), getZ());
    }

    /** Every position of the box from one corner to the other; the game hands out one mutable position. */
    public static Iterable<BlockPos> betweenClosed(BlockPos first, BlockPos second) {
        int minX = Math.min(first.getX(), second.getX());
        int minY = Math.min(first.getY(), second.getY());
        int minZ = Math.min(first.getZ(), second.getZ());
        int sizeX = Math.max(first.getX(), second.getX()) - minX + 1;
        int sizeY = Math.max(first.getY(), second.getY()) - minY + 1;
        int sizeZ = Math.max(first.getZ(), second.getZ()) - minZ + 1;
        long total = (long) sizeX * sizeY * sizeZ;
        return () -> new Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private long index;

            @Override
            public boolean hasNext() {
                return index < total;
            }

            @Override
            public BlockPos next() {
                if (index >= total) {
                    throw new NoSuchElementException();
                }
                int x = (int) (index % sizeX);
                long rest = index / sizeX;
                int y = (int) (rest % sizeY);
                int z = (int) (rest / sizeY);
                index++;
                return cursor.set(minX + x, minY + y, minZ + z);
            }
        };
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "}";
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        @Override
        public BlockPos offset(int dx, int dy, int dz) {
            return super.offset(dx, dy, dz).immutable();
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(getX(), getY(), getZ());
        }

        @Override
        public String toString() {
            return "MutableBlockPos{x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "}";
        }
    }
}

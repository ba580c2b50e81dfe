// Stand-in for Minecraft's Direction: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.core;

public enum Direction {
    DOWN(0, 1, "down", 0, -1, 0),
    UP(1, 0, "up", 0, 1, 0),
    NORTH(2, 3, "north", 0, 0, -1),
    SOUTH(3, 2, "south", 0, 0, 1),
    WEST(4, 5, "west", -1, 0, 0),
    EAST(5, 4, "east", 1, 0, 0);

    private final int data3d;
    private final int oppositeIndex;
    private final String name;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int data3d, int oppositeIndex, String name, int stepX, int stepY, int stepZ) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.name = name;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public Direction getOpposite() {
        return values()[oppositeIndex];
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public String getName() {
        return name;
    }

    public static Direction byName(String name) {
        for (Direction direction : values()) {
            if (direction.name.equals(name)) {
                return direction;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}

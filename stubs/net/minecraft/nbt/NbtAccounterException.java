// Stand-in for Minecraft's NbtAccounterException: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.nbt;

public class NbtAccounterException extends RuntimeException {
    public NbtAccounterException(String message) {
        super(message);
    }
}

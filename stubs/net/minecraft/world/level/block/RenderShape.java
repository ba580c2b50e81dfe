// Stand-in for Minecraft's RenderShape: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}

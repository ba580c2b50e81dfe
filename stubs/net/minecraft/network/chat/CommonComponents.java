// Stand-in for Minecraft's CommonComponents: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component ELLIPSIS = Component.literal("...");
}

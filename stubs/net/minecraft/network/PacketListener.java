// Stand-in for Minecraft's PacketListener: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.network;

public interface PacketListener {
}

// Stand-in for Minecraft's Packet: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}

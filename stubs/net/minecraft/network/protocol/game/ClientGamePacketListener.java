// Stand-in for Minecraft's ClientGamePacketListener: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}

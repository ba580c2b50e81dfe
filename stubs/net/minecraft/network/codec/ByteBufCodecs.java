// Stand-in for Minecraft's ByteBufCodecs: only what the Matter Orb mod and the stand-in game use.
// The game's codecs work on Netty's ByteBuf; here FriendlyByteBuf is the bottom buffer type.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
}

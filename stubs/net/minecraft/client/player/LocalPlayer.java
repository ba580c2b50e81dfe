// Stand-in for Minecraft's LocalPlayer: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

// The client's player: it holds the server player's inventory and abilities; the host copies sneaking and position.
public class LocalPlayer extends Player {

    public LocalPlayer(ClientLevel level, Player serverPlayer) {
        super(level, serverPlayer.getGameProfile(), serverPlayer);
    }

    // The server sends the player's permission level: an integrated server's owner has 4.
    @Override
    public boolean hasPermissions(int level) {
        return level <= 4;
    }

    // Copies what the server player's client would know of itself: position, facing, sneaking.
    public void copyFrom(Player serverPlayer) {
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        setYRot(serverPlayer.getYRot());
        setXRot(serverPlayer.getXRot());
        setShiftKeyDown(serverPlayer.isShiftKeyDown());
    }
}

package com.velrovan.matter_orb;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

final class MatterOrbInventorySync {
    private MatterOrbInventorySync() {
    }

    // Sends the slots changed outside a menu (direct inventory inserts) to the player's client.
    static void broadcast(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.inventoryMenu.broadcastChanges();
        }
    }
}

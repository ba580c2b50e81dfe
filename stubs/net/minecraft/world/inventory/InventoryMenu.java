// Stand-in for Minecraft's InventoryMenu (the player's own inventory screen): only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu {
    public final int containerId = 0;
    private final Inventory inventory;
    // The copy of each slot the client was last sent (AbstractContainerMenu.lastSlots).
    private final List<ItemStack> lastSlots = new ArrayList<>();

    public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
        this.inventory = playerInventory;
    }

    // The game sends each slot whose stack changed since the last call to the owner's client and remembers it;
    // here the client shares the inventory, so remembering is all there is to do.
    public void broadcastChanges() {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack current = inventory.getItem(slot);
            if (slot >= lastSlots.size()) {
                lastSlots.add(current.copy());
            } else if (!ItemStack.matches(lastSlots.get(slot), current)) {
                lastSlots.set(slot, current.copy());
            }
        }
    }
}

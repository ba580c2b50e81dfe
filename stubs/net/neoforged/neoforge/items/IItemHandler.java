// Stand-in for NeoForge's IItemHandler: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    // Must not be modified by the caller.
    ItemStack getStackInSlot(int slot);

    // Returns what did not fit; simulate leaves the handler unchanged.
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}

// Stand-in for NeoForge's IItemHandlerModifiable: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}

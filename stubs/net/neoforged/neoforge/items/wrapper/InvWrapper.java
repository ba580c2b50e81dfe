// Stand-in for NeoForge's InvWrapper: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

// An item handler over a vanilla Container, slot for slot.
public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    public Container getInv() {
        return inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack stackInSlot = inv.getItem(slot);
        if (!stackInSlot.isEmpty()) {
            if (stackInSlot.getCount() >= Math.min(stackInSlot.getMaxStackSize(), getSlotLimit(slot))) {
                return stack;
            }
            if (!ItemStack.isSameItemSameComponents(stack, stackInSlot) || !isItemValid(slot, stack)) {
                return stack;
            }
            int room = Math.min(stack.getMaxStackSize(), getSlotLimit(slot)) - stackInSlot.getCount();
            if (stack.getCount() <= room) {
                if (!simulate) {
                    ItemStack copy = stack.copy();
                    copy.grow(stackInSlot.getCount());
                    inv.setItem(slot, copy);
                    inv.setChanged();
                }
                return ItemStack.EMPTY;
            }
            stack = stack.copy();
            if (!simulate) {
                ItemStack copy = stack.split(room);
                copy.grow(stackInSlot.getCount());
                inv.setItem(slot, copy);
                inv.setChanged();
            } else {
                stack.shrink(room);
            }
            return stack;
        }
        if (!isItemValid(slot, stack)) {
            return stack;
        }
        int room = Math.min(stack.getMaxStackSize(), getSlotLimit(slot));
        if (room < stack.getCount()) {
            stack = stack.copy();
            if (!simulate) {
                inv.setItem(slot, stack.split(room));
                inv.setChanged();
            } else {
                stack.shrink(room);
            }
            return stack;
        }
        if (!simulate) {
            inv.setItem(slot, stack);
            inv.setChanged();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount == 0) {
            return ItemStack.EMPTY;
        }
        ItemStack stackInSlot = inv.getItem(slot);
        if (stackInSlot.isEmpty()) {
            return ItemStack.EMPTY;
        }
        if (simulate) {
            return stackInSlot.getCount() < amount ? stackInSlot.copy() : stackInSlot.copyWithCount(amount);
        }
        ItemStack taken = inv.removeItem(slot, Math.min(stackInSlot.getCount(), amount));
        inv.setChanged();
        return taken;
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.getMaxStackSize();
    }

    // The stand-in's containers (chest, player inventory) take any item in any slot.
    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // This stub always returns true, ignoring the container, whereas NeoForge's InvWrapper
        // asks Container.canPlaceItem, so a slot that refuses an item stays closed to it there.
        return true;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.setItem(slot, stack);
    }
}

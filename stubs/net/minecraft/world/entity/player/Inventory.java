// Stand-in for Minecraft's Inventory: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Container slots 0-35 map to the main list, 36-39 to armour and 40 to the off-hand, as in the
 * game.
 */
public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    // The game's NonNullList: fixed size, never null.
    public final List<ItemStack> items = filled(36);
    public final List<ItemStack> armor = filled(4);
    public final List<ItemStack> offhand = filled(1);
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> filled(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (List<ItemStack> list : compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) {
                return list.get(slot);
            }
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) {
                return !list.get(slot).isEmpty() && amount > 0 ? list.get(slot).split(amount) : ItemStack.EMPTY;
            }
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) {
                ItemStack stack = list.get(slot);
                list.set(slot, ItemStack.EMPTY);
                return stack;
            }
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    public ItemStack removeFromSelected(boolean fullStack) {
        ItemStack stack = getSelected();
        return stack.isEmpty() ? ItemStack.EMPTY : removeItem(selected, fullStack ? stack.getCount() : 1);
    }

    @Override
    public void clearContent() {
        for (List<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, ItemStack.EMPTY);
            }
        }
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player || player.getInventory() == this;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty()
                && ItemStack.isSameItemSameComponents(destination, origin)
                && destination.isStackable()
                && destination.getCount() < getMaxStackSize(destination);
    }

    // As the game: damaged stacks take a free slot whole; others fill matching stacks, then free slots.
    // A creative player's pickup counts as whole even when part of it did not fit (that part is gone).
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.isDamaged()) {
            if (slot == -1) {
                slot = getFreeSlot();
            }
            if (slot >= 0) {
                // The game also gives the placed stack a pop time for its pickup animation; this
                // stub does not, either here or in addResource.
                items.set(slot, stack.copy());
                stack.setCount(0);
                return true;
            }
            if (player.hasInfiniteMaterials()) {
                stack.setCount(0);
                return true;
            }
            return false;
        }
        int before;
        do {
            before = stack.getCount();
            stack.setCount(slot == -1 ? addResource(stack) : addResource(slot, stack));
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && player.hasInfiniteMaterials()) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) {
            slot = getFreeSlot();
        }
        return slot == -1 ? stack.getCount() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack existing = getItem(slot);
        if (existing.isEmpty()) {
            existing = stack.copyWithCount(0);
            setItem(slot, existing);
        }
        int room = getMaxStackSize(existing) - existing.getCount();
        int moved = Math.min(count, room);
        if (moved == 0) {
            return count;
        }
        existing.grow(moved);
        return count - moved;
    }

    // Slots 0-35 main, 100-103 armour, -106 off-hand, as the game writes them.
    public ListTag save(ListTag list) {
        HolderLookup.Provider registries = player.registryAccess();
        for (int i = 0; i < items.size(); i++) {
            addSlot(list, i, items.get(i), registries);
        }
        for (int i = 0; i < armor.size(); i++) {
            addSlot(list, 100 + i, armor.get(i), registries);
        }
        for (int i = 0; i < offhand.size(); i++) {
            addSlot(list, 150 + i, offhand.get(i), registries);
        }
        return list;
    }

    private static void addSlot(ListTag list, int slot, ItemStack stack, HolderLookup.Provider registries) {
        if (!stack.isEmpty()) {
            CompoundTag tag = ((CompoundTag) stack.save(registries)).copy();
            tag.putByte("Slot", (byte) slot);
            list.add(tag);
        }
    }

    public void load(ListTag list) {
        clearContent();
        HolderLookup.Provider registries = player.registryAccess();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(registries, tag);
            if (slot < items.size()) {
                items.set(slot, stack);
            } else if (slot >= 100 && slot < 100 + armor.size()) {
                armor.set(slot - 100, stack);
            } else if (slot >= 150 && slot < 150 + offhand.size()) {
                offhand.set(slot - 150, stack);
            }
        }
    }
}

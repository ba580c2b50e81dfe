// Stand-in for NeoForge's PlayerInvWrapper: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

// A player's inventory as one handler: main (36 slots), armour (4), off-hand (1), in that order.
public class PlayerInvWrapper extends CombinedInvWrapper {
    public PlayerInvWrapper(Inventory inv) {
        super(new RangedWrapper(new InvWrapper(inv), 0, inv.items.size()),
                new ArmorRange(inv),
                new RangedWrapper(new InvWrapper(inv), inv.items.size() + inv.armor.size(), inv.items.size() + inv.armor.size() + inv.offhand.size()));
    }

    // NeoForge's armour wrapper only takes items that can be worn in that slot; the stand-in's items carry no
    // equipment data, so automated inserts into armour slots are refused, as the game does for other items.
    private static final class ArmorRange extends RangedWrapper {
        ArmorRange(Inventory inv) {
            super(new InvWrapper(inv), inv.items.size(), inv.items.size() + inv.armor.size());
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return stack;
        }
    }
}

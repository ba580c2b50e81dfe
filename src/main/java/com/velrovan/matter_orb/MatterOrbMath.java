/*
 * Overflow-safe long arithmetic, used to total item counts.
 */
package com.velrovan.matter_orb;

import java.util.Collection;

import net.minecraft.world.item.ItemStack;

final class MatterOrbMath {
    private MatterOrbMath() {
    }

    // Adds without wrapping around: stops at Long.MAX_VALUE (or Long.MIN_VALUE for negative amounts).
    static long saturatedAdd(long value, long amount) {
        // Comparing against MAX_VALUE - amount avoids computing the overflowing sum: MAX_VALUE - 1
        // plus 5 returns MAX_VALUE.
        if (amount > 0L && value > Long.MAX_VALUE - amount) {
            return Long.MAX_VALUE;
        }
        if (amount < 0L && value < Long.MIN_VALUE - amount) {
            return Long.MIN_VALUE;
        }
        return value + amount;
    }

    /**
     * An empty collection gives 0.
     */
    static long countStacks(Collection<ItemStack> stacks) {
        long total = 0L;
        for (ItemStack stack : stacks) {
            total = saturatedAdd(total, stack.getCount());
        }
        return total;
    }
}

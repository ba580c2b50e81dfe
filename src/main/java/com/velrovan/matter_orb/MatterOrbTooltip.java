/*
 * Tooltip data holding the item stacks for an image tooltip.
 */
package com.velrovan.matter_orb;

import java.util.List;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

record MatterOrbTooltip(List<ItemStack> items) implements TooltipComponent {
}

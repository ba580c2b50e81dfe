// Stand-in for Minecraft's TooltipComponent: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}

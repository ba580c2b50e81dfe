// Stand-in for Minecraft's TooltipFlag (with NeoForge's hasShiftDown): only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.item;

import net.minecraft.client.gui.screens.Screen;

public interface TooltipFlag {
    Default NORMAL = new Default(false, false);
    Default ADVANCED = new Default(true, false);

    boolean isAdvanced();

    boolean isCreative();

    default boolean hasShiftDown() {
        return Screen.hasShiftDown();
    }

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        @Override
        public boolean isAdvanced() {
            return advanced;
        }

        @Override
        public boolean isCreative() {
            return creative;
        }
    }
}

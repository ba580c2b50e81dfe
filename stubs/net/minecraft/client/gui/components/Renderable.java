// Stand-in for Minecraft's Renderable: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}

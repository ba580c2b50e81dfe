// Stand-in for EMI's EmiRenderable: only what the Matter Orb mod and the stand-in game use.
package dev.emi.emi.api.render;

import net.minecraft.client.gui.GuiGraphics;

public interface EmiRenderable {
    void render(GuiGraphics draw, int x, int y, float delta);
}

// Stand-in for EMI's Widget: only what the Matter Orb mod and the stand-in game use.
package dev.emi.emi.api.widget;

import net.minecraft.client.gui.GuiGraphics;

public abstract class Widget {
    public abstract void render(GuiGraphics draw, int mouseX, int mouseY, float delta);
}

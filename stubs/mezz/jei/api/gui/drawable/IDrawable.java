// Stand-in for JEI's IDrawable: only what the Matter Orb mod and the stand-in game use.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    int getWidth();

    int getHeight();

    void draw(GuiGraphics guiGraphics, int xOffset, int yOffset);

    default void draw(GuiGraphics guiGraphics) {
        draw(guiGraphics, 0, 0);
    }
}

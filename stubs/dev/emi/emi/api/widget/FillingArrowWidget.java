// Stand-in for EMI's FillingArrowWidget: only what the Matter Orb mod and the stand-in game use.
package dev.emi.emi.api.widget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class FillingArrowWidget extends Widget {
    private final int x;
    private final int y;
    private final int time;

    public FillingArrowWidget(int x, int y, int time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }

    // EMI fills the arrow once every `time` milliseconds; the stand-in draws it empty.
    @Override
    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        draw.blitSprite(RenderType::guiTextured, ResourceLocation.fromNamespaceAndPath("emi", "empty_arrow"), x, y, 24, 17);
    }
}

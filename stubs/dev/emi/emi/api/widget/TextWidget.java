// Stand-in for EMI's TextWidget: only what the Matter Orb mod and the stand-in game use.
package dev.emi.emi.api.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class TextWidget extends Widget {
    protected final Component text;
    protected final int x;
    protected final int y;
    protected final int color;
    protected final boolean shadow;

    public TextWidget(Component text, int x, int y, int color, boolean shadow) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.color = color;
        this.shadow = shadow;
    }

    @Override
    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        draw.drawString(Minecraft.getInstance().font, text, x, y, color, shadow);
    }
}

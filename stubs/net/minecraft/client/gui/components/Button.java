// Stand-in for Minecraft's Button: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Button extends AbstractWidget {
    private static final ResourceLocation BUTTON = ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button");
    private static final ResourceLocation BUTTON_DISABLED = ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button_disabled");
    private static final ResourceLocation BUTTON_HIGHLIGHTED = ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button_highlighted");

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        ResourceLocation sprite = !active ? BUTTON_DISABLED : isHoveredOrFocused() ? BUTTON_HIGHLIGHTED : BUTTON;
        guiGraphics.blitSprite(RenderType::guiTextured, sprite, getX(), getY(), getWidth(), getHeight());
        Font font = Minecraft.getInstance().font;
        int textY = (getY() + getY() + getHeight() - font.lineHeight) / 2 + 1;
        // The label is drawn centred with drawCenteredString, so a label wider than the button is
        // neither scrolled nor clipped, unlike the game, whose buttons draw it as a scrolling
        // string.
        guiGraphics.drawCenteredString(font, getMessage(), getX() + getWidth() / 2, textY, active ? 0xFFFFFF : 0xA0A0A0);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder bounds(int x, int y, int width, int height) {
            return pos(x, y).size(width, height);
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}

// Stand-in for Minecraft's GuiGraphics: only what the Matter Orb mod and the stand-in game use.
// Drawing is printed, one line per string, item, sprite or box, at its position (moved by pose()) with its colour.
package net.minecraft.client.gui;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final String indent;

    /**
     * This stub ignores both the client and the buffer source and only prints, unlike the game's
     * GuiGraphics, which draws through that buffer source.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this("");
    }

    // Stand-in host constructor: every printed line starts with the given indent.
    public GuiGraphics(String indent) {
        this.indent = indent;
    }

    public PoseStack pose() {
        return pose;
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        int adjusted = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        print("text \"" + text + "\" at " + at(x, y) + " colour " + String.format("#%08X", adjusted) + (dropShadow ? " shadow" : ""));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y, 0);
    }

    public void renderItem(ItemStack stack, int x, int y, int seed) {
        if (!stack.isEmpty()) {
            print("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " at " + at(x, y));
        }
    }

    /**
     * The game's fill reorders the corners before drawing, but this stub prints them in the order
     * given.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        print("fill " + at(minX, minY) + "-" + at(maxX, maxY) + " colour " + String.format("#%08X", color));
    }

    public void blitSprite(Function<ResourceLocation, RenderType> renderTypeGetter, ResourceLocation sprite, int x, int y, int width, int height) {
        print("sprite " + sprite + " at " + at(x, y) + " size " + width + "x" + height);
    }

    // The text lines print as they read; the image (when the item has one) is drawn below them, as the game lays it out.
    public void renderTooltip(Font font, List<Component> tooltipLines, Optional<TooltipComponent> visualTooltipComponent, int mouseX, int mouseY) {
        for (Component line : tooltipLines) {
            print(line.getString());
        }
        if (visualTooltipComponent.isPresent()) {
            ClientTooltipComponent image = ClientTooltipComponent.create(visualTooltipComponent.get());
            int width = image.getWidth(font);
            int height = image.getHeight(font);
            int y = mouseY + tooltipLines.size() * 10 + (tooltipLines.isEmpty() ? 0 : 2);
            print("tooltip image " + width + "x" + height + " at " + at(mouseX, y));
            image.renderImage(font, mouseX, y, width, height, this);
        }
    }

    private String at(int x, int y) {
        PoseStack.Pose last = pose.last();
        return "(" + Math.round(x + last.x()) + "," + Math.round(y + last.y()) + ")";
    }

    private void print(String line) {
        System.out.println(indent + line);
    }
}

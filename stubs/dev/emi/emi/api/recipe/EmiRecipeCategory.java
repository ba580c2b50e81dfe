// Stand-in for EMI's EmiRecipeCategory: only what the Matter Orb mod and the stand-in game use.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.render.EmiRenderable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EmiRecipeCategory implements EmiRenderable {
    public ResourceLocation id;
    public EmiRenderable icon;

    public EmiRecipeCategory(ResourceLocation id, EmiRenderable icon) {
        this.id = id;
        this.icon = icon;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Component getName() {
        return Component.translatable("emi.category." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }

    @Override
    public void render(GuiGraphics draw, int x, int y, float delta) {
        icon.render(draw, x, y, delta);
    }
}

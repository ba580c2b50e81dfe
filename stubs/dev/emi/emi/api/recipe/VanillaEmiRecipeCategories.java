// Stand-in for EMI's VanillaEmiRecipeCategories: only what the Matter Orb mod and the stand-in game use.
package dev.emi.emi.api.recipe;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class VanillaEmiRecipeCategories {
    public static final EmiRecipeCategory INFO = new EmiRecipeCategory(ResourceLocation.fromNamespaceAndPath("emi", "info"),
            (draw, x, y, delta) -> draw.blitSprite(RenderType::guiTextured, ResourceLocation.fromNamespaceAndPath("emi", "info"), x, y, 16, 16));
}

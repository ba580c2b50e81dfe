// Stand-in for EMI's SlotWidget: only what the Matter Orb mod and the stand-in game use.
package dev.emi.emi.api.widget;

import java.util.List;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class SlotWidget extends Widget {
    protected final EmiIngredient stack;
    protected final int x;
    protected final int y;
    protected boolean drawBack = true;
    protected EmiRecipe recipe;

    public SlotWidget(EmiIngredient stack, int x, int y) {
        this.stack = stack;
        this.x = x;
        this.y = y;
    }

    public EmiRecipe getRecipe() {
        return recipe;
    }

    public SlotWidget drawBack(boolean drawBack) {
        this.drawBack = drawBack;
        return this;
    }

    public SlotWidget recipeContext(EmiRecipe recipe) {
        this.recipe = recipe;
        return this;
    }

    // EMI cycles through an ingredient's stacks over time; the stand-in draws the first.
    @Override
    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        if (drawBack) {
            draw.blitSprite(RenderType::guiTextured, ResourceLocation.fromNamespaceAndPath("emi", "slot"), x, y, 18, 18);
        }
        List<EmiStack> stacks = stack.getEmiStacks();
        if (!stacks.isEmpty()) {
            stacks.getFirst().render(draw, x + 1, y + 1, delta);
        }
    }
}

// Stand-in for EMI's EmiInfoRecipe: only what the Matter Orb mod and the stand-in game use (no line wrapping).
package dev.emi.emi.api.recipe;

import java.util.List;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EmiInfoRecipe implements EmiRecipe {
    private static final int WIDTH = 144;
    private static final int STACKS_PER_ROW = 8;
    private static final int LINE_HEIGHT = 10;

    private final List<EmiIngredient> stacks;
    private final List<Component> text;
    private final ResourceLocation id;

    public EmiInfoRecipe(List<EmiIngredient> stacks, List<Component> text, ResourceLocation id) {
        this.stacks = stacks;
        this.text = text;
        this.id = id;
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return VanillaEmiRecipeCategories.INFO;
    }

    @Override
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return stacks;
    }

    @Override
    public List<EmiStack> getOutputs() {
        return stacks.stream().flatMap(ingredient -> ingredient.getEmiStacks().stream()).toList();
    }

    @Override
    public boolean supportsRecipeTree() {
        return false;
    }

    @Override
    public int getDisplayWidth() {
        return WIDTH;
    }

    @Override
    public int getDisplayHeight() {
        return stackRows() * 18 + 4 + text.size() * LINE_HEIGHT;
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        for (int index = 0; index < stacks.size(); index++) {
            int row = index / STACKS_PER_ROW;
            int inRow = Math.min(STACKS_PER_ROW, stacks.size() - row * STACKS_PER_ROW);
            int x = (WIDTH - inRow * 18) / 2 + (index % STACKS_PER_ROW) * 18;
            widgets.addSlot(stacks.get(index), x, row * 18);
        }
        int y = stackRows() * 18 + 4;
        for (Component line : text) {
            widgets.addText(line, 0, y, 0, false);
            y += LINE_HEIGHT;
        }
    }

    private int stackRows() {
        return (stacks.size() + STACKS_PER_ROW - 1) / STACKS_PER_ROW;
    }
}

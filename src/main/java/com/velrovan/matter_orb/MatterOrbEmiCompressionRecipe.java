/*
 * Adapts a MatterOrbRecipeDisplay into a 130 by 56 EMI recipe in the compression category. The
 * constructor converts the display's inputs and output into EMI stacks once, and the getters
 * return those cached lists. addWidgets lays out the input slots in a row, then an arrow, the
 * output slot, the title and a note.
 */
package com.velrovan.matter_orb;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;

import net.minecraft.network.chat.Component;

final class MatterOrbEmiCompressionRecipe extends BasicEmiRecipe {
    private final MatterOrbRecipeDisplay display;
    private final List<EmiIngredient> displayInputs;
    private final List<EmiStack> displayOutputs;

    MatterOrbEmiCompressionRecipe(MatterOrbRecipeDisplay display) {
        super(MatterOrbEmiPlugin.COMPRESSION_CATEGORY, display.id(), 130, 56);
        this.display = display;
        this.displayInputs = display.inputs().stream()
                .map(EmiStack::of)
                .map(EmiIngredient.class::cast)
                .toList();
        this.displayOutputs = List.of(EmiStack.of(display.output()));
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return displayInputs;
    }

    @Override
    public List<EmiStack> getOutputs() {
        return displayOutputs;
    }

    @Override
    public boolean supportsRecipeTree() {
        return false;
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        int x = 4;
        // Each slot sits 20 pixels right of the previous one, so four inputs land at x = 4, 24, 44
        // and 64, before the arrow at 84.
        for (EmiIngredient input : displayInputs) {
            widgets.addSlot(input, x, 20).drawBack(true);
            x += 20;
        }

        widgets.addFillingArrow(84, 20, 20);
        // Tying the output slot to this recipe lets EMI link it back to this recipe.
        widgets.addSlot(displayOutputs.get(0), 108, 20).drawBack(true).recipeContext(this);
        widgets.addText(display.title(), 4, 3, 0x404040, false);
        widgets.addText(Component.translatable("recipe.matterorb.compression.note"), 4, 43, 0x777777, false);
    }
}

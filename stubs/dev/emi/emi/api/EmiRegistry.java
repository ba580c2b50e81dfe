// Stand-in for EMI's EmiRegistry: only what the Matter Orb mod and the stand-in game use.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;

public interface EmiRegistry {
    void addCategory(EmiRecipeCategory category);

    void addRecipe(EmiRecipe recipe);
}

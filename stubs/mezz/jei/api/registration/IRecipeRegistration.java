// Stand-in for JEI's IRecipeRegistration: only what the Matter Orb mod and the stand-in game use.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);

    void addIngredientInfo(ItemLike ingredient, Component... descriptionComponents);
}

// Stand-in for JEI's RecipeIngredientRole: only what the Matter Orb mod and the stand-in game use.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST, RENDER_ONLY
}

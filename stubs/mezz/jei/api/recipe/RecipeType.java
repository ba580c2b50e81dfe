// Stand-in for JEI's RecipeType: only what the Matter Orb mod and the stand-in game use.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

public final class RecipeType<T> {
    private final ResourceLocation uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    public static <R> RecipeType<R> create(String nid, String path, Class<? extends R> recipeClass) {
        return new RecipeType<>(ResourceLocation.fromNamespaceAndPath(nid, path), recipeClass);
    }

    public ResourceLocation getUid() {
        return uid;
    }

    public Class<? extends T> getRecipeClass() {
        return recipeClass;
    }
}

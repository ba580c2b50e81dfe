/*
 * Connects the mod to JEI, which finds the annotated class and asks it for its id, then its
 * categories, then its recipes. It registers the single compression category and that category's
 * display entries. It also attaches an info page to each of eight mod items, each page with its
 * own translation key.
 */
package com.velrovan.matter_orb;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public final class MatterOrbJeiPlugin implements IModPlugin {
    /**
     * The category returns this same instance from getRecipeType, and JEI uses it to match the
     * entries added in registerRecipes to that category.
     */
    static final RecipeType<MatterOrbRecipeDisplay> COMPRESSION_RECIPE_TYPE = RecipeType.create(
            "matterorb",
            "compression",
            MatterOrbRecipeDisplay.class
    );

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("matterorb", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // The category's constructor reads the first compression entry for its icon, so it needs
        // the GUI helper JEI hands over here.
        registration.addRecipeCategories(new MatterOrbJeiCompressionCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addRecipes(COMPRESSION_RECIPE_TYPE, MatterOrbRecipeDisplay.compressionRecipes());
        // Each info page is keyed to the item returned by get() on a holder in MatterOrb and shows
        // the translated text on that item's entry.
        registration.addIngredientInfo(MatterOrb.MATTER_ORB.get(), Component.translatable("recipe.matterorb.info.matter_orb"));
        registration.addIngredientInfo(MatterOrb.TEMPORARY_MATTER_ORB.get(), Component.translatable("recipe.matterorb.info.temporary_matter_orb"));
        registration.addIngredientInfo(MatterOrb.MATTER_ORB_RECYCLER_ITEM.get(), Component.translatable("recipe.matterorb.info.recycler"));
        registration.addIngredientInfo(MatterOrb.MATTER_ORB_SUPPRESSOR_ITEM.get(), Component.translatable("recipe.matterorb.info.suppressor"));
        registration.addIngredientInfo(MatterOrb.MATTER_ORB_PICKER.get(), Component.translatable("recipe.matterorb.info.picker"));
        registration.addIngredientInfo(MatterOrb.MATTER_ORB_DESTROYER.get(), Component.translatable("recipe.matterorb.info.destroyer"));
        registration.addIngredientInfo(MatterOrb.MATTER_ORB_DISASSEMBLER.get(), Component.translatable("recipe.matterorb.info.disassembler"));
        registration.addIngredientInfo(MatterOrb.MATTER_ORB_WRENCH.get(), Component.translatable("recipe.matterorb.info.wrench"));
    }
}

/*
 * Serves as the EMI entry point for the matter orb items. register adds the compression category,
 * then one MatterOrbEmiCompressionRecipe for each display from
 * MatterOrbRecipeDisplay.compressionRecipes. It then adds an info page for each of the eight
 * orb-related items. The recipes refer to the category through the shared COMPRESSION_CATEGORY
 * constant.
 */
package com.velrovan.matter_orb;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiInfoRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

@EmiEntrypoint
public final class MatterOrbEmiPlugin implements EmiPlugin {
    /**
     * Built when the class is first loaded, so MATTER_ORB.get() is called at that point to supply
     * the category icon.
     */
    static final EmiRecipeCategory COMPRESSION_CATEGORY = new EmiRecipeCategory(
            ResourceLocation.fromNamespaceAndPath("matterorb", "compression"),
            EmiStack.of(MatterOrb.MATTER_ORB.get())
    );

    @Override
    public void register(EmiRegistry registry) {
        registry.addCategory(COMPRESSION_CATEGORY);

        for (MatterOrbRecipeDisplay recipe : MatterOrbRecipeDisplay.compressionRecipes()) {
            registry.addRecipe(new MatterOrbEmiCompressionRecipe(recipe));
        }

        addInfo(registry, MatterOrb.MATTER_ORB.get(), "recipe.matterorb.info.matter_orb", "info/matter_orb");
        addInfo(registry, MatterOrb.TEMPORARY_MATTER_ORB.get(), "recipe.matterorb.info.temporary_matter_orb", "info/temporary_matter_orb");
        addInfo(registry, MatterOrb.MATTER_ORB_RECYCLER_ITEM.get(), "recipe.matterorb.info.recycler", "info/recycler");
        addInfo(registry, MatterOrb.MATTER_ORB_SUPPRESSOR_ITEM.get(), "recipe.matterorb.info.suppressor", "info/suppressor");
        addInfo(registry, MatterOrb.MATTER_ORB_PICKER.get(), "recipe.matterorb.info.picker", "info/picker");
        addInfo(registry, MatterOrb.MATTER_ORB_DESTROYER.get(), "recipe.matterorb.info.destroyer", "info/destroyer");
        addInfo(registry, MatterOrb.MATTER_ORB_DISASSEMBLER.get(), "recipe.matterorb.info.disassembler", "info/disassembler");
        addInfo(registry, MatterOrb.MATTER_ORB_WRENCH.get(), "recipe.matterorb.info.wrench", "info/wrench");
    }

    /**
     * Builds an info recipe with one stack and one translated text. Each call passes a distinct
     * path, which keeps every info recipe id in the matterorb namespace unique.
     */
    private static void addInfo(EmiRegistry registry, ItemLike item, String textKey, String path) {
        registry.addRecipe(new EmiInfoRecipe(
                List.of(EmiStack.of(item)),
                List.of(Component.translatable(textKey)),
                ResourceLocation.fromNamespaceAndPath("matterorb", path)
        ));
    }
}

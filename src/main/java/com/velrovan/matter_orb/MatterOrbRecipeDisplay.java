/*
 * Describes the two compression entries JEI shows. Four sample stackable items lead to the matter
 * orb, and four sample unstackable items lead to the temporary matter orb. Each entry carries an
 * id in the matterorb namespace and a translation key, which title() turns into the heading the
 * category draws.
 */
package com.velrovan.matter_orb;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

record MatterOrbRecipeDisplay(ResourceLocation id, List<ItemStack> inputs, ItemStack output, String titleKey) {
    static List<MatterOrbRecipeDisplay> compressionRecipes() {
        // Each call builds new ItemStacks in a new unmodifiable list. The category takes its icon
        // from entry 0, so the stackable entry supplies it.
        return List.of(
                new MatterOrbRecipeDisplay(
                        id("compression/stackable"),
                        List.of(
                                new ItemStack(Items.COBBLESTONE),
                                new ItemStack(Items.DIRT),
                                new ItemStack(Items.OAK_LOG),
                                new ItemStack(Items.SAND)
                        ),
                        new ItemStack(MatterOrb.MATTER_ORB.get()),
                        "recipe.matterorb.compression.stackable"
                ),
                new MatterOrbRecipeDisplay(
                        id("compression/unstackable"),
                        List.of(
                                new ItemStack(Items.DIAMOND_SWORD),
                                new ItemStack(Items.BOW),
                                new ItemStack(Items.SHEARS),
                                new ItemStack(Items.FLINT_AND_STEEL)
                        ),
                        new ItemStack(MatterOrb.TEMPORARY_MATTER_ORB.get()),
                        "recipe.matterorb.compression.unstackable"
                )
        );
    }

    Component title() {
        return Component.translatable(titleKey);
    }

    /**
     * Keeps every entry id in the matterorb namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("matterorb", path);
    }
}

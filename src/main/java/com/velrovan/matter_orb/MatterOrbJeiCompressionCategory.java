/*
 * Lays out the compression entries from MatterOrbRecipeDisplay in JEI's recipe view. Each input
 * gets its own slot in a row, followed by a recipe arrow and the orb output on the right, with the
 * entry's title above and a fixed note below. JEI asks the category for its type, title, icon and
 * size. It then calls setRecipe for each entry to place the slots, and draw to paint the text and
 * arrow around them.
 */
package com.velrovan.matter_orb;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

final class MatterOrbJeiCompressionCategory implements IRecipeCategory<MatterOrbRecipeDisplay> {
    private static final int WIDTH = 130;
    private static final int HEIGHT = 56;

    private final IDrawable icon;
    private final IDrawable arrow;

    MatterOrbJeiCompressionCategory(IGuiHelper guiHelper) {
        // The icon is the output of the first compression entry, so construction throws if
        // compressionRecipes returns an empty list.
        this.icon = guiHelper.createDrawableItemStack(MatterOrbRecipeDisplay.compressionRecipes().get(0).output());
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<MatterOrbRecipeDisplay> getRecipeType() {
        return MatterOrbJeiPlugin.COMPRESSION_RECIPE_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("recipe.matterorb.category.compression");
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, MatterOrbRecipeDisplay recipe, IFocusGroup focuses) {
        // Inputs start at x 4 and step 20, so four inputs sit at 4, 24, 44 and 64, to the left of
        // the arrow at x 82 and the output slot at x 108.
        int x = 4;
        for (ItemStack input : recipe.inputs()) {
            builder.addInputSlot(x, 20).addItemStack(input).setStandardSlotBackground();
            x += 20;
        }
        builder.addOutputSlot(108, 20).addItemStack(recipe.output()).setOutputSlotBackground();
    }

    @Override
    public void draw(MatterOrbRecipeDisplay recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        // The title sits at the top (y 3) and the note at y 43, below the slot row at y 20. Both
        // are drawn without shadow, in dark and light gray.
        graphics.drawString(font, recipe.title(), 4, 3, 0x404040, false);
        arrow.draw(graphics, 82, 21);
        graphics.drawString(font, Component.translatable("recipe.matterorb.compression.note"), 4, 43, 0x777777, false);
    }
}

// Stand-in for EMI's EmiStack (item stacks only): only what the Matter Orb mod and the stand-in game use.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Unlike EMI's EmiStack, this has no equals, so two stacks match only when they are the same
 * object.
 */
public class EmiStack implements EmiIngredient {
    private final ItemStack stack;

    protected EmiStack(ItemStack stack) {
        this.stack = stack;
    }

    public static EmiStack of(ItemStack stack) {
        return new EmiStack(stack.copy());
    }

    public static EmiStack of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public ItemStack getItemStack() {
        return stack.copy();
    }

    public ResourceLocation getId() {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public long getAmount() {
        return stack.getCount();
    }

    @Override
    public void render(GuiGraphics draw, int x, int y, float delta) {
        draw.renderItem(stack, x, y);
    }

    @Override
    public String toString() {
        return getId() + " x" + getAmount();
    }
}

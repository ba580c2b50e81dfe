// Stand-in for JEI's IGuiHelper: only what the Matter Orb mod and the stand-in game use.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;

import net.minecraft.world.item.ItemStack;

public interface IGuiHelper {
    IDrawable createDrawableItemStack(ItemStack ingredient);

    IDrawableStatic getRecipeArrow();
}

// Stand-in for Jade's ItemStackElement: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.impl.ui;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import snownee.jade.api.ui.Element;

public class ItemStackElement extends Element {
    private final ItemStack item;
    private final float scale;
    private final String text;

    public ItemStackElement(ItemStack stack, float scale, String text) {
        this.item = stack;
        this.scale = scale;
        this.text = text;
    }

    // An icon: the item with its text (a count) in the corner.
    @Override
    public String getMessage() {
        return "[" + BuiltInRegistries.ITEM.getKey(item.getItem()) + (text == null ? "" : " " + text)
                + (scale == 1.0F ? "" : " scale " + scale) + "]";
    }
}

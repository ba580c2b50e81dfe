// Stand-in for Jade's ElementHelper: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.impl.ui;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;

public class ElementHelper implements IElementHelper {
    public static final ElementHelper INSTANCE = new ElementHelper();

    @Override
    public IElement text(Component component) {
        return new TextElement(component);
    }

    @Override
    public IElement item(ItemStack stack, float scale, String text) {
        return new ItemStackElement(stack, scale, text);
    }
}

// Stand-in for Jade's IElementHelper: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api.ui;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import snownee.jade.impl.ui.ElementHelper;

public interface IElementHelper {
    static IElementHelper get() {
        return ElementHelper.INSTANCE;
    }

    IElement text(Component component);

    IElement item(ItemStack stack, float scale, String text);
}

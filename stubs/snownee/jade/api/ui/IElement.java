// Stand-in for Jade's IElement: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api.ui;

import net.minecraft.resources.ResourceLocation;

public interface IElement {
    IElement tag(ResourceLocation tag);

    ResourceLocation getTag();

    // What the element shows, as text (Jade narrates it with this).
    String getMessage();
}

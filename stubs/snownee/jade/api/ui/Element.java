// Stand-in for Jade's Element: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api.ui;

import net.minecraft.resources.ResourceLocation;

public abstract class Element implements IElement {
    protected ResourceLocation tag;

    @Override
    public IElement tag(ResourceLocation tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public ResourceLocation getTag() {
        return tag;
    }
}

// Stand-in for Jade's JadeIds: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public final class JadeIds {
    public static final ResourceLocation MC_ITEM_TOOLTIP = ResourceLocation.fromNamespaceAndPath("minecraft", "item_tooltip");

    private JadeIds() {
    }
}

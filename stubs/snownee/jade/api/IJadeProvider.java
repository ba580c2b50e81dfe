// Stand-in for Jade's IJadeProvider: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}

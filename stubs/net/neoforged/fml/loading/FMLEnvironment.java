// Stand-in for FML's FMLEnvironment: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/**
 * dist is fixed to CLIENT in this stub; in FML it is set at launch, and is DEDICATED_SERVER on a
 * dedicated server.
 */
public class FMLEnvironment {
    // One player with the game's integrated server: the client side.
    public static final Dist dist = Dist.CLIENT;
}

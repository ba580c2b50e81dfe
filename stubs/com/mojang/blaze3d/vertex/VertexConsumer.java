// Stand-in for Mojang's VertexConsumer: only what the Matter Orb mod and the stand-in game use.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.RenderType;

// The stand-in prints shapes instead of building vertices; a consumer only knows what it draws into.
public interface VertexConsumer {
    RenderType renderType();
}

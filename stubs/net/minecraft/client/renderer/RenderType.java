// Stand-in for Minecraft's RenderType: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType LINES = new RenderType("lines");

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    public static RenderType guiTextured(ResourceLocation texture) {
        return new RenderType("gui_textured[" + texture + "]");
    }

    public static RenderType lines() {
        return LINES;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}

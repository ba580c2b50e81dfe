// Stand-in for Minecraft's ClientTooltipComponent: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

public interface ClientTooltipComponent {
    // As NeoForge's patch does: the factory registered for the component's class makes its client side.
    static ClientTooltipComponent create(TooltipComponent visualTooltipComponent) {
        var factory = RegisterClientTooltipComponentFactoriesEvent.FACTORIES.get(visualTooltipComponent.getClass());
        if (factory == null) {
            throw new IllegalArgumentException("Unknown TooltipComponent");
        }
        return factory.apply(visualTooltipComponent);
    }

    int getHeight(Font font);

    int getWidth(Font font);

    default void renderImage(Font font, int x, int y, int width, int height, GuiGraphics guiGraphics) {
    }
}

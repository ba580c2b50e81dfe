// Stand-in for NeoForge's ConfigurationScreen: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.client.gui;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

// NeoForge's generic config screen: each value of the mod's configs with its label
// ("<modid>.configuration.<name>") and current value, and a Done button back to the parent screen.
public class ConfigurationScreen extends Screen {
    private static final int ROW_HEIGHT = 12;

    private final ModContainer mod;
    private final Screen parent;
    private int rowY;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getDisplayName() + " Configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20)
                .build());
    }

    /**
     * This stub draws every value as read-only text each frame, while NeoForge's screen shows a
     * button per config type that opens a section screen with editable widgets.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
        rowY = 35;
        for (ModConfig.Type type : ModConfig.Type.values()) {
            for (ModConfig config : ConfigTracker.INSTANCE.configSets().get(type)) {
                if (config.getModId().equals(mod.getModId()) && config.getSpec() instanceof ModConfigSpec spec) {
                    graphics.drawString(font, Component.literal(type.name().charAt(0) + type.extension().substring(1) + " (" + config.getFileName() + ")"), width / 2 - 155, rowY, 0xFFFF55);
                    rowY += ROW_HEIGHT;
                    renderValues(graphics, spec, spec.getValues(), 0);
                }
            }
        }
    }

    private void renderValues(GuiGraphics graphics, ModConfigSpec spec, UnmodifiableConfig values, int depth) {
        int x = width / 2 - 155 + 8 * (depth + 1);
        for (UnmodifiableConfig.Entry entry : values.entrySet()) {
            Component label = Component.translatable(mod.getModId() + ".configuration." + entry.getKey());
            if (entry.getRawValue() instanceof UnmodifiableConfig section) {
                graphics.drawString(font, label, x, rowY, 0xFFFFFF);
                rowY += ROW_HEIGHT;
                renderValues(graphics, spec, section, depth + 1);
            } else if (entry.getRawValue() instanceof ModConfigSpec.ConfigValue<?> value) {
                graphics.drawString(font, label, x, rowY, 0xFFFFFF);
                graphics.drawString(font, spec.isLoaded() ? String.valueOf(value.get()) : "(not loaded)", width / 2 + 60, rowY, 0xA0A0A0);
                rowY += ROW_HEIGHT;
            }
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}

// Stand-in for Minecraft's TextColor: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        Integer color = formatting.getColor();
        // Builds a new instance on each call; the game hands back one shared color for each
        // formatting.
        return color == null ? null : new TextColor(color, formatting.getName());
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : String.format(Locale.ROOT, "#%06X", value);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof TextColor color && value == color.value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }

    @Override
    public String toString() {
        return serialize();
    }
}

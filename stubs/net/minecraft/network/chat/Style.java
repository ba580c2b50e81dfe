// Stand-in for Minecraft's Style: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

public class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);
    /**
     * Only the color and the five decoration flags are held; the game's Style also carries click
     * and hover events, an insertion and a font, which this stub can neither keep nor compare.
     */
    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
            Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public TextColor getColor() {
        return color;
    }

    public boolean isBold() {
        return bold == Boolean.TRUE;
    }

    public boolean isItalic() {
        return italic == Boolean.TRUE;
    }

    public boolean isUnderlined() {
        return underlined == Boolean.TRUE;
    }

    public boolean isStrikethrough() {
        return strikethrough == Boolean.TRUE;
    }

    public boolean isObfuscated() {
        return obfuscated == Boolean.TRUE;
    }

    public boolean isEmpty() {
        // Compares by value here; the game's isEmpty checks identity with EMPTY.
        return this.equals(EMPTY);
    }

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(ChatFormatting formatting) {
        return withColor(formatting != null ? TextColor.fromLegacyFormat(formatting) : null);
    }

    public Style withBold(Boolean value) {
        return new Style(color, value, italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(Boolean value) {
        return new Style(color, bold, value, underlined, strikethrough, obfuscated);
    }

    public Style withUnderlined(Boolean value) {
        return new Style(color, bold, italic, value, strikethrough, obfuscated);
    }

    public Style withStrikethrough(Boolean value) {
        return new Style(color, bold, italic, underlined, value, obfuscated);
    }

    public Style withObfuscated(Boolean value) {
        return new Style(color, bold, italic, underlined, strikethrough, value);
    }

    public Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(formatting);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting formatting : formats) {
            style = style.applyFormat(formatting);
        }
        return style;
    }

    public Style applyTo(Style parent) {
        if (this == EMPTY) {
            return parent;
        }
        if (parent == EMPTY) {
            return this;
        }
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Style style && Objects.equals(color, style.color)
                && Objects.equals(bold, style.bold) && Objects.equals(italic, style.italic)
                && Objects.equals(underlined, style.underlined) && Objects.equals(strikethrough, style.strikethrough)
                && Objects.equals(obfuscated, style.obfuscated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        add(builder, "color", color);
        add(builder, "bold", bold);
        add(builder, "italic", italic);
        add(builder, "underlined", underlined);
        add(builder, "strikethrough", strikethrough);
        add(builder, "obfuscated", obfuscated);
        return builder.append('}').toString();
    }

    private static void add(StringBuilder builder, String name, Object value) {
        if (value != null) {
            if (builder.length() > 1) {
                builder.append(',');
            }
            builder.append(name).append('=').append(value);
        }
    }
}

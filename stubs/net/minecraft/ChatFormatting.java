// Stand-in for Minecraft's ChatFormatting: only what the Matter Orb mod and the stand-in game use.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK('0', 0, 0),
    DARK_BLUE('1', 1, 0xAA),
    DARK_GREEN('2', 2, 0xAA00),
    DARK_AQUA('3', 3, 0xAAAA),
    DARK_RED('4', 4, 0xAA0000),
    DARK_PURPLE('5', 5, 0xAA00AA),
    GOLD('6', 6, 0xFFAA00),
    GRAY('7', 7, 0xAAAAAA),
    DARK_GRAY('8', 8, 0x555555),
    BLUE('9', 9, 0x5555FF),
    GREEN('a', 10, 0x55FF55),
    AQUA('b', 11, 0x55FFFF),
    RED('c', 12, 0xFF5555),
    LIGHT_PURPLE('d', 13, 0xFF55FF),
    YELLOW('e', 14, 0xFFFF55),
    WHITE('f', 15, 0xFFFFFF),
    OBFUSCATED('k', true),
    BOLD('l', true),
    STRIKETHROUGH('m', true),
    UNDERLINE('n', true),
    ITALIC('o', true),
    RESET('r', -1, null);

    public static final char PREFIX_CODE = '\u00a7';
    private final char code;
    private final int id;
    private final boolean isFormat;
    private final Integer color;

    ChatFormatting(char code, int id, Integer color) {
        this.code = code;
        this.id = id;
        this.isFormat = false;
        this.color = color;
    }

    ChatFormatting(char code, boolean isFormat) {
        this.code = code;
        this.id = -1;
        this.isFormat = isFormat;
        this.color = null;
    }

    public int getId() {
        return id;
    }

    public boolean isFormat() {
        return isFormat;
    }

    public boolean isColor() {
        return !isFormat && this != RESET;
    }

    public Integer getColor() {
        return color;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static ChatFormatting getByName(String name) {
        if (name == null) {
            return null;
        }
        String clean = cleanName(name);
        for (ChatFormatting formatting : values()) {
            if (cleanName(formatting.name()).equals(clean)) {
                return formatting;
            }
        }
        return null;
    }

    private static String cleanName(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
    }

    @Override
    public String toString() {
        return "" + PREFIX_CODE + code;
    }
}

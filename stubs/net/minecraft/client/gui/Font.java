// Stand-in for Minecraft's Font: only what the Matter Orb mod and the stand-in game use (6 units a character).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}

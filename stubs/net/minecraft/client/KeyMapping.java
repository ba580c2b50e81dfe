// Stand-in for Minecraft's KeyMapping: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        this.category = category;
    }

    // Key codes here are GLFW key symbols; -1 is the unknown key (matched by scan code in the game, never here).
    public boolean matches(int keysym, int scancode) {
        return keysym != -1 && keysym == key;
    }
}

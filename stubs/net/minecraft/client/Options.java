// Stand-in for Minecraft's Options: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");

    Options() {
    }
}

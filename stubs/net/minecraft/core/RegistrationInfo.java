// Stand-in for Minecraft's RegistrationInfo: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.core;

public record RegistrationInfo(boolean builtIn) {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo(true);
}

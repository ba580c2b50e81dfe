// Stand-in for EMI's EmiPlugin: only what the Matter Orb mod and the stand-in game use.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}

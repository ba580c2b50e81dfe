// Stand-in for EMI's EmiIngredient: only what the Matter Orb mod and the stand-in game use.
package dev.emi.emi.api.stack;

import java.util.List;

import dev.emi.emi.api.render.EmiRenderable;

public interface EmiIngredient extends EmiRenderable {
    List<EmiStack> getEmiStacks();

    long getAmount();
}

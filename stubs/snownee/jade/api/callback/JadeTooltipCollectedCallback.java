// Stand-in for Jade's JadeTooltipCollectedCallback: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api.callback;

import snownee.jade.api.Accessor;
import snownee.jade.api.ui.IBoxElement;

@FunctionalInterface
public interface JadeTooltipCollectedCallback {
    void onTooltipCollected(IBoxElement rootElement, Accessor<?> accessor);
}

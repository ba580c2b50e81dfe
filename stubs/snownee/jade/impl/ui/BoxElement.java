// Stand-in for Jade's BoxElement: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.impl.ui;

import snownee.jade.api.ITooltip;
import snownee.jade.api.ui.Element;
import snownee.jade.api.ui.IBoxElement;
import snownee.jade.impl.Tooltip;

public class BoxElement extends Element implements IBoxElement {
    private final Tooltip tooltip;

    public BoxElement(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public ITooltip getTooltip() {
        return tooltip;
    }

    @Override
    public String getMessage() {
        return String.join("\n", tooltip.lineMessages());
    }
}

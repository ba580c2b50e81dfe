// Stand-in for Jade's IBoxElement: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api.ui;

import snownee.jade.api.ITooltip;

public interface IBoxElement extends IElement {
    ITooltip getTooltip();
}

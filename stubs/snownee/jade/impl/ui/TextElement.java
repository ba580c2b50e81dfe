// Stand-in for Jade's TextElement: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.impl.ui;

import net.minecraft.network.chat.Component;
import snownee.jade.api.ui.Element;

public class TextElement extends Element {
    public final Component text;

    public TextElement(Component text) {
        this.text = text;
    }

    @Override
    public String getMessage() {
        return text.getString();
    }
}

// Stand-in for Jade's ITooltip: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;

public interface ITooltip {
    int size();

    default boolean isEmpty() {
        return size() == 0;
    }

    // Adds a new line holding the element.
    void add(int index, IElement element);

    void add(int index, List<IElement> elements);

    default void add(IElement element) {
        add(size(), element);
    }

    default void add(List<IElement> elements) {
        add(size(), elements);
    }

    default void add(Component component) {
        add(component, null);
    }

    default void add(Component component, ResourceLocation tag) {
        add(IElementHelper.get().text(component).tag(tag));
    }

    void remove(ResourceLocation tag);
}

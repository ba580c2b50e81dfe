// Stand-in for Jade's Tooltip: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import snownee.jade.api.ITooltip;
import snownee.jade.api.ui.IElement;

public class Tooltip implements ITooltip {
    private final List<List<IElement>> lines = new ArrayList<>();

    @Override
    public int size() {
        return lines.size();
    }

    @Override
    public void add(int index, IElement element) {
        add(index, List.of(element));
    }

    @Override
    public void add(int index, List<IElement> elements) {
        lines.add(index, new ArrayList<>(elements));
    }

    @Override
    public void remove(ResourceLocation tag) {
        for (List<IElement> line : lines) {
            line.removeIf(element -> Objects.equals(tag, element.getTag()));
        }
        lines.removeIf(List::isEmpty);
    }

    public List<String> lineMessages() {
        return lines.stream()
                .map(line -> String.join(" ", line.stream().map(IElement::getMessage).toList()))
                .toList();
    }
}

// Stand-in for EMI's WidgetHolder: only what the Matter Orb mod and the stand-in game use.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.stack.EmiIngredient;

import net.minecraft.network.chat.Component;

public interface WidgetHolder {
    int getWidth();

    int getHeight();

    <T extends Widget> T add(T widget);

    default SlotWidget addSlot(EmiIngredient stack, int x, int y) {
        return add(new SlotWidget(stack, x, y));
    }

    default FillingArrowWidget addFillingArrow(int x, int y, int time) {
        return add(new FillingArrowWidget(x, y, time));
    }

    default TextWidget addText(Component text, int x, int y, int color, boolean shadow) {
        return add(new TextWidget(text, x, y, color, shadow));
    }
}

// Stand-in for NeoForge's RegisterClientTooltipComponentFactoriesEvent: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Posted on the mod bus at load; the tooltip drawing looks the factories up in FACTORIES by the image's class.
public class RegisterClientTooltipComponentFactoriesEvent extends Event implements IModBusEvent {
    public static final Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> FACTORIES = new HashMap<>();

    private final Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> factories;

    public RegisterClientTooltipComponentFactoriesEvent(Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> factories) {
        this.factories = factories;
    }

    public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        if (factories.putIfAbsent(type, component -> factory.apply(type.cast(component))) != null) {
            throw new IllegalStateException("Factory already registered for tooltip component type " + type.getName());
        }
    }
}

// Stand-in for NeoForge's RegisterPayloadHandlersEvent: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// Posted on the mod bus at load so mods register their payload types and handlers.
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}

// Stand-in for FML's IModBusEvent: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.fml.event;

// Marks events posted on a mod's own event bus.
public interface IModBusEvent {
}

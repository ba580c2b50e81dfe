// Stand-in for FML's IExtensionPoint: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.fml;

public interface IExtensionPoint {
}

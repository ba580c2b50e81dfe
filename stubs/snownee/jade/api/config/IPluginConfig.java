// Stand-in for Jade's IPluginConfig: only what the Matter Orb mod and the stand-in game use (the mod reads nothing from it).
package snownee.jade.api.config;

public interface IPluginConfig {
}

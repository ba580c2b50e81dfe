// Stand-in for Jade's IComponentProvider: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

public interface IComponentProvider<T extends Accessor<?>> extends IJadeProvider {
    void appendTooltip(ITooltip tooltip, T accessor, IPluginConfig config);
}

// Stand-in for Jade's IWailaClientRegistration: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api;

import net.minecraft.world.entity.Entity;
import snownee.jade.api.callback.JadeTooltipCollectedCallback;

public interface IWailaClientRegistration {
    void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> entityClass);

    void addTooltipCollectedCallback(JadeTooltipCollectedCallback callback);
}

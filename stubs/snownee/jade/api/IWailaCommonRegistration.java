// Stand-in for Jade's IWailaCommonRegistration: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api;

import net.minecraft.world.entity.Entity;

public interface IWailaCommonRegistration {
    void registerEntityDataProvider(IServerDataProvider<EntityAccessor> dataProvider, Class<? extends Entity> entityClass);
}

// Stand-in for Jade's IServerDataProvider: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

public interface IServerDataProvider<T extends Accessor<?>> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);

    default boolean shouldRequestData(T accessor) {
        return true;
    }
}

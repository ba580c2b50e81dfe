// Stand-in for Jade's IEntityComponentProvider: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api;

public interface IEntityComponentProvider extends IComponentProvider<EntityAccessor> {
}

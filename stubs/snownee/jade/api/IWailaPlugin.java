// Stand-in for Jade's IWailaPlugin: only what the Matter Orb mod and the stand-in game use.
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}

// Stand-in for JEI's IJeiHelpers: only what the Matter Orb mod and the stand-in game use.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}

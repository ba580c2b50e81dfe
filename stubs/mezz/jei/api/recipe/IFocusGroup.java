// Stand-in for JEI's IFocusGroup: only what the Matter Orb mod and the stand-in game use.
package mezz.jei.api.recipe;

public interface IFocusGroup {
    boolean isEmpty();
}

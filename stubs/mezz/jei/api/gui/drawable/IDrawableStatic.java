// Stand-in for JEI's IDrawableStatic: only what the Matter Orb mod and the stand-in game use.
package mezz.jei.api.gui.drawable;

public interface IDrawableStatic extends IDrawable {
}

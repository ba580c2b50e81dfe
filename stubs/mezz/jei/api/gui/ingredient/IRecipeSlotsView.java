// Stand-in for JEI's IRecipeSlotsView: only what the Matter Orb mod and the stand-in game use (the mod reads nothing from it).
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}

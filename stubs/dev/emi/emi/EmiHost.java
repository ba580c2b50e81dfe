// Stand-in for EMI's runtime: it calls the plugins as EMI does and prints what EMI would show.
package dev.emi.emi;

import java.util.ArrayList;
import java.util.List;

import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.api.widget.WidgetHolder;

import net.minecraft.client.gui.GuiGraphics;

public final class EmiHost {
    private static final List<EmiPlugin> PLUGINS = new ArrayList<>();

    private EmiHost() {
    }

    public static void addPlugin(EmiPlugin plugin) {
        PLUGINS.add(plugin);
    }

    // EMI reloads its plugins with the game's data; the stand-in does so on each show.
    public static void show() {
        Registry registry = new Registry();
        for (EmiPlugin plugin : PLUGINS) {
            plugin.register(registry);
        }
        for (EmiRecipeCategory category : registry.categories) {
            showCategory(category, registry.recipes);
        }
        if (registry.recipes.stream().anyMatch(recipe -> recipe.getCategory() == VanillaEmiRecipeCategories.INFO)) {
            showCategory(VanillaEmiRecipeCategories.INFO, registry.recipes);
        }
        for (EmiRecipe recipe : registry.recipes) {
            if (recipe.getCategory() != VanillaEmiRecipeCategories.INFO && !registry.categories.contains(recipe.getCategory())) {
                System.out.println("[EMI] recipe " + recipe.getId() + " of unknown category " + recipe.getCategory().getId() + " is not shown");
            }
        }
    }

    private static void showCategory(EmiRecipeCategory category, List<EmiRecipe> recipes) {
        System.out.println("[EMI] category " + category.getId() + " \"" + category.getName().getString() + "\", icon:");
        category.render(new GuiGraphics("    "), 0, 0, 0.0F);
        for (EmiRecipe recipe : recipes) {
            if (recipe.getCategory() != category) {
                continue;
            }
            System.out.println("  recipe " + recipe.getId() + " size " + recipe.getDisplayWidth() + "x" + recipe.getDisplayHeight()
                    + ", inputs " + describe(recipe.getInputs()) + ", outputs " + describe(recipe.getOutputs())
                    + (recipe.supportsRecipeTree() ? "" : ", not in the recipe tree"));
            Holder holder = new Holder(recipe.getDisplayWidth(), recipe.getDisplayHeight());
            recipe.addWidgets(holder);
            GuiGraphics graphics = new GuiGraphics("    ");
            for (Widget widget : holder.widgets) {
                if (widget instanceof SlotWidget slot && slot.getRecipe() != null) {
                    System.out.println("    recipe output slot:");
                }
                // EMI hands widgets the real mouse position, but here it is -1, -1, so no widget
                // ever draws as hovered.
                widget.render(graphics, -1, -1, 0.0F);
            }
        }
    }

    private static String describe(List<? extends EmiIngredient> ingredients) {
        return "[" + String.join(", ", ingredients.stream()
                .map(ingredient -> String.join("|", ingredient.getEmiStacks().stream().map(Object::toString).toList()))
                .toList()) + "]";
    }

    private static final class Registry implements EmiRegistry {
        private final List<EmiRecipeCategory> categories = new ArrayList<>();
        private final List<EmiRecipe> recipes = new ArrayList<>();

        @Override
        public void addCategory(EmiRecipeCategory category) {
            categories.add(category);
        }

        @Override
        public void addRecipe(EmiRecipe recipe) {
            recipes.add(recipe);
        }
    }

    private static final class Holder implements WidgetHolder {
        private final int width;
        private final int height;
        private final List<Widget> widgets = new ArrayList<>();

        private Holder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public <T extends Widget> T add(T widget) {
            widgets.add(widget);
            return widget;
        }
    }
}

// Stand-in for JEI's runtime: it calls the plugins as JEI does and prints what JEI would show.
package mezz.jei;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class JeiHost {
    private static final List<IModPlugin> PLUGINS = new ArrayList<>();

    private JeiHost() {
    }

    public static void addPlugin(IModPlugin plugin) {
        PLUGINS.add(plugin);
    }

    // JEI registers everything afresh each time it starts on a world; the stand-in does so on each show.
    public static void show() {
        Registration registration = new Registration();
        for (IModPlugin plugin : PLUGINS) {
            System.out.println("[JEI] plugin " + plugin.getPluginUid());
            plugin.registerCategories(registration);
        }
        for (IModPlugin plugin : PLUGINS) {
            plugin.registerRecipes(registration);
        }
        for (IRecipeCategory<?> category : registration.categories.values()) {
            showCategory(category, registration.recipes.getOrDefault(category.getRecipeType().getUid(), List.of()));
        }
        for (ResourceLocation uid : registration.recipes.keySet()) {
            if (!registration.categories.containsKey(uid)) {
                System.out.println("[JEI] recipes of unknown category " + uid + " are not shown");
            }
        }
        if (!registration.infoPages.isEmpty()) {
            System.out.println("[JEI] category jei:information \"Information\"");
            for (InfoPage page : registration.infoPages) {
                ItemStack stack = new ItemStack(page.ingredient());
                System.out.println("  info " + describe(stack) + " \"" + stack.getHoverName().getString() + "\"");
                for (Component line : page.lines()) {
                    System.out.println("    " + line.getString());
                }
            }
        }
    }

    private static <T> void showCategory(IRecipeCategory<T> category, List<Object> recipes) {
        System.out.println("[JEI] category " + category.getRecipeType().getUid() + " \"" + category.getTitle().getString()
                + "\" size " + category.getWidth() + "x" + category.getHeight() + ", icon:");
        IDrawable icon = category.getIcon();
        if (icon != null) {
            icon.draw(new GuiGraphics("    "));
        }
        int number = 0;
        for (Object object : recipes) {
            T recipe = category.getRecipeType().getRecipeClass().cast(object);
            System.out.println("  recipe " + ++number + ":");
            Layout layout = new Layout();
            category.setRecipe(layout, recipe, () -> true);
            for (Slot slot : layout.slots) {
                System.out.println("    " + slot.role.name().toLowerCase() + " slot at (" + slot.x + "," + slot.y + "): "
                        + String.join(", ", slot.stacks.stream().map(JeiHost::describe).toList())
                        + (slot.background == null ? "" : ", " + slot.background + " background"));
            }
            category.draw(recipe, layout, new GuiGraphics("    "), -1.0D, -1.0D);
        }
    }

    static String describe(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount();
    }

    private record InfoPage(ItemLike ingredient, List<Component> lines) {
    }

    private static final class Registration implements IRecipeCategoryRegistration, IRecipeRegistration, IJeiHelpers, IGuiHelper {
        private final Map<ResourceLocation, IRecipeCategory<?>> categories = new LinkedHashMap<>();
        private final Map<ResourceLocation, List<Object>> recipes = new LinkedHashMap<>();
        private final List<InfoPage> infoPages = new ArrayList<>();

        @Override
        public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
            for (IRecipeCategory<?> category : recipeCategories) {
                ResourceLocation uid = category.getRecipeType().getUid();
                if (categories.putIfAbsent(uid, category) != null) {
                    throw new IllegalArgumentException("A RecipeCategory with uid \"" + uid + "\" has already been registered");
                }
            }
        }

        @Override
        public IJeiHelpers getJeiHelpers() {
            return this;
        }

        @Override
        public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
            recipes.computeIfAbsent(recipeType.getUid(), uid -> new ArrayList<>()).addAll(list);
        }

        @Override
        public void addIngredientInfo(ItemLike ingredient, Component... descriptionComponents) {
            infoPages.add(new InfoPage(ingredient, List.of(descriptionComponents)));
        }

        @Override
        public IGuiHelper getGuiHelper() {
            return this;
        }

        @Override
        public IDrawable createDrawableItemStack(ItemStack ingredient) {
            return new IDrawable() {
                @Override
                public int getWidth() {
                    return 16;
                }

                @Override
                public int getHeight() {
                    return 16;
                }

                @Override
                public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
                    guiGraphics.renderItem(ingredient, xOffset, yOffset);
                }
            };
        }

        @Override
        public IDrawableStatic getRecipeArrow() {
            return new IDrawableStatic() {
                @Override
                public int getWidth() {
                    return 24;
                }

                @Override
                public int getHeight() {
                    return 17;
                }

                @Override
                public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
                    guiGraphics.blitSprite(RenderType::guiTextured, ResourceLocation.fromNamespaceAndPath("jei", "recipe_arrow"), xOffset, yOffset, 24, 17);
                }
            };
        }
    }

    private static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        private final List<Slot> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        }
    }

    private static final class Slot implements IRecipeSlotBuilder {
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<ItemStack> stacks = new ArrayList<>();
        private String background;

        private Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack itemStack) {
            stacks.add(itemStack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            background = "standard";
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            background = "output";
            return this;
        }
    }
}

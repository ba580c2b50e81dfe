// Stand-in for Minecraft's Items: only the vanilla items the Matter Orb mod and the stand-in game use.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    /**
     * A plain item with no block here; the game's air item is an AirItem registered for the air
     * block.
     */
    public static final Item AIR = registerItem("air", Item::new, new Item.Properties().useBlockDescriptionPrefix());
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item GRANITE = block("granite");
    public static final Item DIORITE = block("diorite");
    public static final Item ANDESITE = block("andesite");
    public static final Item DEEPSLATE = block("deepslate");
    public static final Item COBBLED_DEEPSLATE = block("cobbled_deepslate");
    public static final Item CALCITE = block("calcite");
    public static final Item TUFF = block("tuff");
    public static final Item DIRT = block("dirt");
    public static final Item COARSE_DIRT = block("coarse_dirt");
    public static final Item COBBLESTONE = block("cobblestone");
    public static final Item SAND = block("sand");
    public static final Item GRAVEL = block("gravel");
    public static final Item OAK_LOG = block("oak_log");
    public static final Item SPRUCE_LOG = block("spruce_log");
    public static final Item BIRCH_LOG = block("birch_log");
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    public static final Item NETHERRACK = block("netherrack");
    public static final Item BASALT = block("basalt");
    public static final Item BLACKSTONE = block("blackstone");
    public static final Item END_STONE = block("end_stone");
    public static final Item COAL = item("coal");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item REDSTONE = item("redstone");
    public static final Item WHEAT = item("wheat");
    public static final Item APPLE = item("apple");
    public static final Item CARROT = item("carrot");
    public static final Item POTATO = item("potato");
    public static final Item DIAMOND_SWORD = registerItem("diamond_sword", Item::new, new Item.Properties().durability(1561).tool(2, false));
    public static final Item DIAMOND_SHOVEL = registerItem("diamond_shovel", Item::new, new Item.Properties().durability(1561).tool(1, false));
    public static final Item DIAMOND_PICKAXE = registerItem("diamond_pickaxe", Item::new, new Item.Properties().durability(1561).tool(1, true));
    public static final Item DIAMOND_AXE = registerItem("diamond_axe", Item::new, new Item.Properties().durability(1561).tool(1, false));
    public static final Item DIAMOND_HOE = registerItem("diamond_hoe", Item::new, new Item.Properties().durability(1561).tool(1, false));
    /**
     * Armor here is only a durable item; the game's armor can also be equipped and gives armor
     * points.
     */
    public static final Item DIAMOND_HELMET = durable("diamond_helmet", 363);
    public static final Item DIAMOND_CHESTPLATE = durable("diamond_chestplate", 528);
    public static final Item DIAMOND_LEGGINGS = durable("diamond_leggings", 495);
    public static final Item DIAMOND_BOOTS = durable("diamond_boots", 429);
    /**
     * From here on these are plain items, so using them does nothing; the game's flint and steel,
     * shears, bow, crossbow, trident and shield each have their own item class.
     */
    public static final Item FLINT_AND_STEEL = durable("flint_and_steel", 64);
    public static final Item SHEARS = durable("shears", 238);
    public static final Item BOW = durable("bow", 384);
    public static final Item CROSSBOW = durable("crossbow", 465);
    public static final Item TRIDENT = durable("trident", 250);
    public static final Item SHIELD = durable("shield", 336);
    public static final Item ELYTRA = durable("elytra", 432);

    private static Item item(String name) {
        return registerItem(name, Item::new, new Item.Properties());
    }

    // A block item whose block the stand-in does not have: an item named like the game's block item.
    private static Item block(String name) {
        return registerItem(name, Item::new, new Item.Properties().useBlockDescriptionPrefix());
    }

    private static Item durable(String name, int maxDamage) {
        return registerItem(name, Item::new, new Item.Properties().durability(maxDamage));
    }

    private static Item registerBlock(Block block) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, BuiltInRegistries.BLOCK.getKey(block));
        return registerItem(key, properties -> new BlockItem(block, properties), new Item.Properties().useBlockDescriptionPrefix());
    }

    private static Item registerItem(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        return registerItem(ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)), factory, properties);
    }

    public static Item registerItem(ResourceKey<Item> key, Function<Item.Properties, Item> factory, Item.Properties properties) {
        Item item = factory.apply(properties.setId(key));
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }
}

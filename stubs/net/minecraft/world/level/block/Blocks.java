// Stand-in for Minecraft's Blocks: only the vanilla blocks the Matter Orb mod and the stand-in game use.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    /**
     * AIR's properties here set only noLootTable and air, while the game's AIR is also marked
     * replaceable and without collision.
     */
    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().noLootTable().air());
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block CHEST = register("chest", ChestBlock::new, BlockBehaviour.Properties.of().strength(2.5F).sound(SoundType.WOOD));

    public static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}

// Stand-in for Minecraft's BuiltInRegistries: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BuiltInRegistries {
    private static final MappedRegistry<Registry<?>> WRITABLE_REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));
    public static final Registry<Registry<?>> REGISTRY = WRITABLE_REGISTRY;
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE =
            registerSimple(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));
    public static final DefaultedRegistry<Block> BLOCK = registerSimple(new DefaultedMappedRegistry<>("air", Registries.BLOCK));
    public static final DefaultedRegistry<Item> ITEM = registerSimple(new DefaultedMappedRegistry<>("air", Registries.ITEM));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE =
            registerSimple(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB =
            registerSimple(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));

    static {
        DataComponents.bootstrap(DATA_COMPONENT_TYPE);
    }

    @SuppressWarnings("unchecked")
    private static <T, R extends Registry<T>> R registerSimple(R registry) {
        Registry.register(WRITABLE_REGISTRY, (ResourceKey<Registry<?>>) (ResourceKey<?>) registry.key(), registry);
        return registry;
    }

    /** Loads the registries and the data component types that register themselves into them. */
    public static void bootStrap() {
        // Nothing is frozen or validated here, unlike the game's bootstrap, which freezes every
        // built-in registry once they are filled.
        DataComponents.bootstrap(DATA_COMPONENT_TYPE);
    }
}

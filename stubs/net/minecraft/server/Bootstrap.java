// Stand-in for Minecraft's Bootstrap: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.server;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class Bootstrap {
    private static volatile boolean isBootstrapped;

    // Loads the vanilla registries' entries: blocks, items, the chest's block entity type.
    public static synchronized void bootStrap() {
        if (isBootstrapped) {
            return;
        }
        isBootstrapped = true;
        BuiltInRegistries.bootStrap();
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(BlockEntityType.CHEST);
    }
}

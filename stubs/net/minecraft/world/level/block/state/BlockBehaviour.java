// Stand-in for Minecraft's BlockBehaviour: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.level.block.state;

import java.util.Objects;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final String descriptionId;
    /**
     * Only whether the block has a loot table at all, unlike Minecraft, which keeps the loot
     * table's key here.
     */
    protected final boolean drops;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.descriptionId = properties.effectiveDescriptionId();
        this.drops = !properties.noLootTable;
    }

    public Properties properties() {
        return properties;
    }

    protected abstract MapCodec<? extends Block> codec();

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    // Called by the level when the block at pos is replaced by newState.
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    /**
     * Carries only these few settings. The rest of Minecraft's Properties, such as map color,
     * friction and light emission, does not exist here, so blocks built from it get no such
     * values.
     */
    public static class Properties {
        ResourceKey<Block> id;
        float destroyTime;
        float explosionResistance;
        boolean requiresCorrectToolForDrops;
        SoundType soundType = SoundType.STONE;
        boolean noLootTable;
        boolean isAir;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public String effectiveDescriptionId() {
            Objects.requireNonNull(id, "Block id not set");
            return "block." + id.location().getNamespace() + "." + id.location().getPath().replace('/', '.');
        }
    }
}

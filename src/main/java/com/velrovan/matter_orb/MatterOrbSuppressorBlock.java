/*
 * Defines the suppressor block. It is a block-entity block that places a
 * MatterOrbSuppressorBlockEntity at its position and is drawn with its normal block model. The
 * no-argument constructor gives it the registry id matterorb:matter_orb_suppressor, a strength of
 * 2.0 and stone sounds, and it only drops when mined with the correct tool.
 */
package com.velrovan.matter_orb;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class MatterOrbSuppressorBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block through the Properties constructor; codec() hands this
     * instance back.
     */
    private static final MapCodec<MatterOrbSuppressorBlock> CODEC = simpleCodec(MatterOrbSuppressorBlock::new);

    public MatterOrbSuppressorBlock() {
        // The resource key is set on the properties because the block is built from them.
        this(BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("matterorb", "matter_orb_suppressor")))
                .strength(2.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.STONE));
    }

    public MatterOrbSuppressorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed block gets its own fresh suppressor entity at that position and state.
        return new MatterOrbSuppressorBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // MODEL makes the block render with its block model rather than relying on a separate
        // renderer.
        return RenderShape.MODEL;
    }
}

/*
 * The recycler block creates a MatterOrbRecyclerBlockEntity and renders as an ordinary model. It
 * attaches that entity's serverTick only on the server. A sneak-click with no item use toggles the
 * entity's mode and shows the new mode in the action bar.
 */
package com.velrovan.matter_orb;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class MatterOrbRecyclerBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone, since the block keeps no other
     * state.
     */
    private static final MapCodec<MatterOrbRecyclerBlock> CODEC = simpleCodec(MatterOrbRecyclerBlock::new);

    public MatterOrbRecyclerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MatterOrbRecyclerBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // With no ticker on the client, the recycler logic runs only on the server;
        // createTickerHelper also gives null if the requested type is not the recycler's.
        return level.isClientSide()
                ? null
                : createTickerHelper(type, MatterOrb.MATTER_ORB_RECYCLER_BLOCK_ENTITY.get(), MatterOrbRecyclerBlockEntity::serverTick);
    }

    // Sneak-click switches the mode; a plain click passes on to the held item (the wrench) or, on the
    // client, to MatterOrbClientEvents, which opens the range screen.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }

        // Only the server toggles, but the client also returns SUCCESS so the click counts as
        // handled on both sides.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MatterOrbRecyclerBlockEntity recycler) {
            recycler.toggleMode();
            // Passing true shows the message in the action bar instead of the chat.
            player.displayClientMessage(recycler.getMode().getChatMessage(), true);
        }
        return InteractionResult.SUCCESS;
    }
}

// Stand-in for Minecraft's ServerPlayerGameMode: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.server.level;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public boolean isCreative() {
        return player.isCreative();
    }

    // Breaking: BreakEvent; unless cancelled the block goes (a container's onRemove spills it) and, when the player
    // may harvest it and is not creative, Block.playerDestroy drops the block's item.
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player));
        if (event.isCanceled()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        if (isCreative()) {
            level.removeBlock(pos, false);
            return true;
        }
        ItemStack tool = player.getMainHandItem();
        ItemStack toolCopy = tool.copy();
        boolean canHarvest = state.canHarvestBlock(level, pos, player);
        tool.mineBlock(level, state, pos, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed && canHarvest) {
            block.playerDestroy(level, player, pos, state, blockEntity, toolCopy);
        }
        return true;
    }

    // The game's server side of a right click on a block with one hand.
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hitResult));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        UseOnContext context = new UseOnContext(player, hand, hitResult);
        boolean holdingSomething = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypassBlock = player.isSecondaryUseActive() && holdingSomething;
        if (!bypassBlock) {
            InteractionResult blockResult = state.useItemOn(player.getItemInHand(hand), level, player, hand, hitResult);
            if (blockResult.consumesAction()) {
                return blockResult;
            }
            if (blockResult instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult emptyHandResult = state.useWithoutItem(level, player, hitResult);
                if (emptyHandResult.consumesAction()) {
                    return emptyHandResult;
                }
            }
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        int count = stack.getCount();
        InteractionResult result = stack.getItem().useOn(context);
        if (isCreative()) {
            stack.setCount(count);
        }
        return result;
    }

    // The game's server side of a right click in the air with one hand.
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        int count = stack.getCount();
        InteractionResult result = stack.getItem().use(level, player, hand);
        if (isCreative()) {
            stack.setCount(count);
        }
        if (player.getItemInHand(hand).isEmpty()) {
            player.setItemInHand(hand, ItemStack.EMPTY);
        }
        return result;
    }

    // Stand-in host: the player right-clicks a block face, as the game's client does it: for each hand, the client's
    // RightClickBlock first (cancelled there, the server hears nothing), then the server's; a click the block and the
    // item pass on becomes a click in the air with that hand.
    public InteractionResult useItemOn(BlockPos pos, Direction face) {
        player.syncClient();
        Vec3 location = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        BlockHitResult hitResult = new BlockHitResult(location, face, pos, false);
        LocalPlayer localPlayer = player.server.getLocalPlayer();
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            InteractionResult result;
            PlayerInteractEvent.RightClickBlock clientEvent = localPlayer == null ? null
                    : NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(localPlayer, hand, pos, hitResult));
            if (clientEvent != null && clientEvent.isCanceled()) {
                result = clientEvent.getCancellationResult();
            } else {
                result = useItemOn(player, player.level(), stack, hand, hitResult);
            }
            if (result.consumesAction() || result instanceof InteractionResult.Fail) {
                return result;
            }
            if (!stack.isEmpty()) {
                InteractionResult itemResult = useItem(player, player.level(), stack, hand);
                if (itemResult.consumesAction()) {
                    return itemResult;
                }
            }
        }
        return InteractionResult.PASS;
    }

    // Stand-in host: the player right-clicks the air, main hand first, then the off hand.
    public InteractionResult useItem() {
        player.syncClient();
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.isEmpty()) {
                continue;
            }
            InteractionResult result = useItem(player, player.level(), stack, hand);
            if (result.consumesAction()) {
                return result;
            }
        }
        return InteractionResult.PASS;
    }
}

// Stand-in for Minecraft's Block: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    // The game's BLOCK_STATE_REGISTRY: states numbered in the order they were made (air first).
    private static final List<BlockState> BLOCK_STATES = new ArrayList<>();

    private final BlockState defaultBlockState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultBlockState = new BlockState(this);
        BLOCK_STATES.add(defaultBlockState);
    }

    protected static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(BlockBehaviour.Properties.of()));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    public static int getId(BlockState state) {
        int id = state == null ? -1 : BLOCK_STATES.indexOf(state);
        return Math.max(id, 0);
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    @Override
    public Item asItem() {
        if (item == null) {
            item = Item.byBlock(this);
        }
        return item;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    // The game's loot table for a plain block: the block's own item, when it has one and a loot table.
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        Block block = state.getBlock();
        Item item = block.asItem();
        if (!block.drops || item == Items.AIR) {
            return List.of();
        }
        return List.of(new ItemStack(item));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        dropResources(state, level, pos, level.getBlockEntity(pos), null, ItemStack.EMPTY);
    }

    // As NeoForge does: the drops become item entities, BlockDropsEvent sees them, and unless it is cancelled they join the level.
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : getDrops(state, serverLevel, pos, blockEntity, entity, tool)) {
            drops.add(itemEntityAt(level, pos, stack));
        }
        BlockDropsEvent event = NeoForge.EVENT_BUS.post(new BlockDropsEvent(serverLevel, pos, state, blockEntity, drops, entity, tool));
        if (!event.isCanceled()) {
            for (ItemEntity drop : event.getDrops()) {
                level.addFreshEntity(drop);
            }
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!level.isClientSide() && !stack.isEmpty()) {
            level.addFreshEntity(itemEntityAt(level, pos, stack));
        }
    }

    private static ItemEntity itemEntityAt(Level level, BlockPos pos, ItemStack stack) {
        // Half an item entity's height (0.25) below a random point near the block's centre, as Block.popResource does.
        double x = pos.getX() + 0.5 + (level.random.nextDouble() * 0.5 - 0.25);
        double y = pos.getY() + 0.5 + (level.random.nextDouble() * 0.5 - 0.25) - 0.125;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() * 0.5 - 0.25);
        ItemEntity entity = new ItemEntity(level, x, y, z, stack);
        entity.setPickUpDelay(10);
        return entity;
    }

    // The game's ServerPlayerGameMode calls this only when the player may harvest the block (and is not creative).
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        player.causeFoodExhaustion(0.005F);
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}

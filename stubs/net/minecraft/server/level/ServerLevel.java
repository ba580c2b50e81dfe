// Stand-in for Minecraft's ServerLevel: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Holds one dimension for a single local client: tick runs block entity tickers, entity ticks and
 * players touching items in one pass, and block changes and joined chunks are copied straight into
 * the matching client level rather than sent as packets. saveLevel, loadBlocks and loadEntities
 * round-trip one tag that, unlike the game's chunk and entity storage, keeps only item entities.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path levelDir;
    private final DimensionDataStorage dataStorage;

    // levelDir: world/ for the overworld, world/DIM-1/ for the nether.
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path levelDir) {
        super(dimension, false, dimension.location().toString().hashCode());
        this.server = server;
        this.levelDir = levelDir;
        this.dataStorage = new DimensionDataStorage(levelDir.resolve("data"), server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public Path getLevelDir() {
        return levelDir;
    }

    @Override
    public Scoreboard getScoreboard() {
        return server.getScoreboard();
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public List<ServerPlayer> players() {
        return getEntitiesOfClass(ServerPlayer.class, null, player -> true);
    }

    // A player entering the level (start, change of dimension).
    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        if (!addFreshEntity(player)) {
            // A player cannot be kept out of the level: it joins even if a listener cancelled the event.
            player.unsetRemoved();
            if (getEntity(player.getUUID()) == null) {
                addEntityWithoutEvent(player);
            }
        }
    }

    // One tick: block entity tickers, then each entity's tick and EntityTickEvent.Post, then players touching items.
    public void tick() {
        gameTime++;
        for (BlockEntity blockEntity : getBlockEntities()) {
            if (!blockEntity.isRemoved() && getBlockEntity(blockEntity.getBlockPos()) == blockEntity) {
                tickBlockEntity(blockEntity);
            }
        }
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) {
                continue;
            }
            entity.tickCount++;
            // Only EntityTickEvent.Post is posted here; NeoForge's game also posts a cancellable
            // EntityTickEvent.Pre before the tick, and cancelling it skips that entity's tick.
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        for (ServerPlayer player : players()) {
            AABB reach = player.getBoundingBox().inflate(1.0, 0.5, 1.0);
            for (ItemEntity item : getEntitiesOfClass(ItemEntity.class, reach, item -> true)) {
                if (!item.isRemoved() && !player.isRemoved()) {
                    item.playerTouch(player);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockState state = getBlockState(pos);
        BlockEntityTicker<T> ticker = state.getTicker(this, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, pos, state, blockEntity);
        }
    }

    // As the game sends it: the block, then the block entity's update packet (its getUpdateTag), to the client's copy.
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        ClientLevel client = clientCopy();
        if (client == null) {
            return;
        }
        client.setBlock(pos, getBlockState(pos), 0);
        BlockEntity blockEntity = getBlockEntity(pos);
        BlockEntity clientEntity = client.getBlockEntity(pos);
        if (blockEntity != null && clientEntity != null) {
            Packet<?> packet = blockEntity.getUpdatePacket();
            if (packet instanceof ClientboundBlockEntityDataPacket data && !data.getTag().isEmpty()) {
                clientEntity.loadWithComponents(data.getTag(), registryAccess());
            }
        }
    }

    private ClientLevel clientCopy() {
        ClientLevel client = Minecraft.getInstance().level;
        return client != null && client.dimension().equals(dimension()) && server.getClientLevel() == client ? client : null;
    }

    // The chunks the client receives on joining the level: every block, and each block entity's update tag.
    public void sendChunksTo(ClientLevel client) {
        for (Map.Entry<BlockPos, BlockState> entry : getBlocks().entrySet()) {
            client.setBlock(entry.getKey(), entry.getValue(), 0);
        }
        for (BlockEntity blockEntity : getBlockEntities()) {
            BlockEntity clientEntity = client.getBlockEntity(blockEntity.getBlockPos());
            if (clientEntity != null) {
                clientEntity.handleUpdateTag(blockEntity.getUpdateTag(registryAccess()), registryAccess());
            }
        }
    }

    // Saving: {Time, Blocks:[{Pos, Name, BlockEntity}], Entities:[{id, ...}]} in <level dir>/level_data.dat.
    public CompoundTag saveLevel() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Time", gameTime);
        ListTag blockList = new ListTag();
        for (Map.Entry<BlockPos, BlockState> entry : getBlocks().entrySet()) {
            BlockPos pos = entry.getKey();
            CompoundTag block = new CompoundTag();
            block.put("Pos", new IntArrayTag(new int[] {pos.getX(), pos.getY(), pos.getZ()}));
            block.putString("Name", BuiltInRegistries.BLOCK.getKey(entry.getValue().getBlock()).toString());
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity != null) {
                block.put("BlockEntity", blockEntity.saveWithoutMetadata(registryAccess()));
            }
            blockList.add(block);
        }
        tag.put("Blocks", blockList);
        ListTag entityList = new ListTag();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ItemEntity && !entity.isRemoved()) {
                CompoundTag saved = new CompoundTag();
                saved.putString("id", "minecraft:item");
                entityList.add(entity.saveWithoutId(saved));
            }
        }
        tag.put("Entities", entityList);
        return tag;
    }

    public void loadBlocks(CompoundTag tag) {
        gameTime = tag.getLong("Time");
        ListTag blockList = tag.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag block = blockList.getCompound(i);
            int[] xyz = block.getIntArray("Pos");
            BlockPos pos = new BlockPos(xyz[0], xyz[1], xyz[2]);
            Block type = BuiltInRegistries.BLOCK.getValue(ResourceLocation.parse(block.getString("Name")));
            // Only the block's name is saved, so each block comes back in its default state,
            // whereas the game's chunks keep the block state's properties.
            setBlock(pos, type.defaultBlockState(), 0);
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity != null && block.contains("BlockEntity", Tag.TAG_COMPOUND)) {
                blockEntity.loadWithComponents(block.getCompound("BlockEntity"), registryAccess());
            }
        }
    }

    // Saved entities join again, each with EntityJoinLevelEvent.
    public void loadEntities(CompoundTag tag) {
        ListTag entityList = tag.getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag saved = entityList.getCompound(i);
            if ("minecraft:item".equals(saved.getString("id"))) {
                ItemEntity item = new ItemEntity(this);
                item.load(saved);
                addFreshEntity(item);
            }
        }
    }

    // The level is unloaded: its block entities are removed and its entities leave.
    public void unload() {
        for (BlockEntity blockEntity : getBlockEntities()) {
            blockEntity.setRemoved();
        }
        for (Entity entity : getAllEntities()) {
            entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}

// Stand-in for Minecraft's Level: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

// Blocks in a map (air elsewhere), block entities and entities; every position is loaded.
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public final boolean isClientSide;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Set<UUID> entityUuids = new HashSet<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public int getMinY() {
        // Every dimension but the nether gets the overworld's range here; the game reads it from
        // the dimension type, so the End spans 0 to 255.
        return dimension == NETHER ? 0 : -64;
    }

    public int getMaxY() {
        return dimension == NETHER ? 255 : 319;
    }

    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    public MinecraftServer getServer() {
        // Always null here, as on the game's client level; the game's server level returns its
        // server.
        return null;
    }

    public abstract Scoreboard getScoreboard();

    public abstract RegistryAccess registryAccess();

    // Blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    // As the game's chunk: the old block's onRemove, its block entity removed, the new block's entity created.
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinY() || pos.getY() > getMaxY()) {
            return false;
        }
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        old.onRemove(this, key, state, false);
        if (old.getBlock() != state.getBlock() && old.hasBlockEntity()) {
            removeBlockEntity(key);
        }
        if (state.hasBlockEntity() && getBlockEntity(key) == null && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(key, state);
            if (blockEntity != null) {
                setBlockEntity(blockEntity);
            }
        }
        // Only the 2 bit of flags is acted on; the game also updates neighbors for the 1 bit,
        // updates shapes and calls the new block's onPlace.
        if ((flags & 2) != 0) {
            sendBlockUpdated(key, old, state, flags);
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air, and isMoving is ignored; the game puts back the position's fluid, so a
        // waterlogged block leaves water, and adds the moving flag.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) {
            return;
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    public List<BlockEntity> getBlockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    public Map<BlockPos, BlockState> getBlocks() {
        return new LinkedHashMap<>(blocks);
    }

    // The game re-renders the block on the client and sends it from the server (ServerLevel).
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // The game marks the chunk unsaved; the stand-in writes every block entity when it saves.
    public void blockEntityChanged(BlockPos pos) {
    }

    // Particles and sounds (e.g. 2001, block broken): nothing to show in the stand-in.
    public void levelEvent(Entity entity, int type, BlockPos pos, int data) {
    }

    // NeoForge's block capabilities: a Container block entity (the chest) answers ItemHandler.BLOCK from every side.
    @SuppressWarnings("unchecked")
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        if (state == null) {
            state = getBlockState(pos);
        }
        if (blockEntity == null && state.hasBlockEntity()) {
            blockEntity = getBlockEntity(pos);
        }
        if (capability == Capabilities.ItemHandler.BLOCK && blockEntity instanceof Container container) {
            return (T) new InvWrapper(container);
        }
        return null;
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return getCapability(capability, pos, null, null, context);
    }

    // Entities

    // Posts EntityJoinLevelEvent; the entity joins only if no listener cancelled it.
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entityUuids.contains(entity.getUUID())) {
            return false;
        }
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        if (entity.isRemoved() || entityUuids.contains(entity.getUUID())) {
            return false;
        }
        addEntityWithoutEvent(entity);
        return true;
    }

    // Stand-in: an entity placed in the level without EntityJoinLevelEvent (the client's own player).
    public void addEntityWithoutEvent(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        entityUuids.add(entity.getUUID());
        entitiesByUuid.put(entity.getUUID(), entity);
    }

    // The entity manager's callback when an entity is removed (discarded, killed, unloaded or changing level).
    public void onEntityRemoved(Entity entity) {
        if (entities.get(entity.getId()) == entity) {
            entities.remove(entity.getId());
            entityUuids.remove(entity.getUUID());
            entitiesByUuid.remove(entity.getUUID());
        }
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Entity getEntity(UUID uuid) {
        return entitiesByUuid.get(uuid);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public List<? extends Player> players() {
        return getEntitiesOfClass(Player.class, null, player -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> entityClass, AABB area) {
        return getEntitiesOfClass(entityClass, area, entity -> !entity.isSpectator());
    }

    // Filters by class, box intersection (no box: all) and predicate.
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> entityClass, AABB area, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entityClass.isInstance(entity) && !entity.isRemoved()
                    && (area == null || entity.getBoundingBox().intersects(area))) {
                T cast = entityClass.cast(entity);
                if (filter.test(cast)) {
                    result.add(cast);
                }
            }
        }
        return result;
    }
}

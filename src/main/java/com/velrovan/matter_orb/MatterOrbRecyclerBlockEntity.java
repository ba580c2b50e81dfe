/*
 * Runs each server tick on Matter Orb item entities inside a configurable box around this block.
 * In export mode it pushes their stored items into the item handlers of bound containers; in
 * disassemble mode it breaks at most one orb per tick into the world. The entity registers itself
 * with MatterOrbRecyclerIndex when it gets a level or its removal is cleared, and unregisters on
 * removal. Export runs are throttled by fastExport and nextExportTick; mode changes and additions
 * or removals of bindings reset them so the next tick exports. Mode, range and bindings are saved
 * to NBT and sent to clients through the update tag after each change.
 */
package com.velrovan.matter_orb;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Acts as a range holder centred on its own block position, so the processing box moves with the
 * block.
 */
public class MatterOrbRecyclerBlockEntity extends BlockEntity implements MatterOrbRangeHolder {
    /**
     * Cap applied by addBoundContainer and bindContainers; both stop accepting entries once the
     * list holds this many.
     */
    public static final int MAX_BOUND_CONTAINERS = 256;

    private static final String MODE_KEY = "Mode";
    /**
     * The four TARGET keys are only read, as a fallback in loadAdditional; saveAdditional always
     * writes the BoundContainers list instead.
     */
    private static final String TARGET_DIMENSION_KEY = "TargetDimension";
    private static final String TARGET_X_KEY = "TargetX";
    private static final String TARGET_Y_KEY = "TargetY";
    private static final String TARGET_Z_KEY = "TargetZ";
    private static final String BOUND_CONTAINERS_KEY = "BoundContainers";
    private static final String BOUND_DIMENSION_KEY = "Dimension";
    private static final String BOUND_X_KEY = "X";
    private static final String BOUND_Y_KEY = "Y";
    private static final String BOUND_Z_KEY = "Z";
    private static final String RANGE_X_KEY = "RangeX";
    private static final String RANGE_Y_KEY = "RangeY";
    private static final String RANGE_Z_KEY = "RangeZ";
    /**
     * Compound tag type id, passed to getList so the list is read as compound entries.
     */
    private static final int TAG_COMPOUND = 10;
    /**
     * Wait after an export tick that found no target, no orbs or moved nothing; a tick that moved
     * some items waits only the shorter partial interval.
     */
    private static final long IDLE_EXPORT_INTERVAL_TICKS = 10L;
    private static final long PARTIAL_EXPORT_INTERVAL_TICKS = 2L;

    private Mode mode = Mode.EXPORT;
    private int rangeX = MatterOrbRanges.DEFAULT_SIZE;
    private int rangeY = MatterOrbRanges.DEFAULT_SIZE;
    private int rangeZ = MatterOrbRanges.DEFAULT_SIZE;
    /**
     * Kept free of duplicates by the bind and add methods, because BoundContainer equality
     * compares dimension and position.
     */
    private final List<BoundContainer> boundContainers = new ArrayList<>();
    /**
     * Reported by controlsOrbs in export mode; set optimistically when bindings change and
     * corrected by each export tick from the handlers actually resolved.
     */
    private boolean hasResolvedExportTarget;
    /**
     * When true, export runs every tick regardless of nextExportTick; set after an orb used its
     * full transfer budget and still holds items.
     */
    private boolean fastExport;
    /**
     * Game time at or after which the next throttled export runs; 0 means the next tick.
     */
    private long nextExportTick;

    public MatterOrbRecyclerBlockEntity(BlockPos pos, BlockState state) {
        super(MatterOrb.MATTER_ORB_RECYCLER_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        // Registered here and again in clearRemoved, so an entity brought back after removal is
        // tracked by the index again.
        MatterOrbRecyclerIndex.register(this);
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        MatterOrbRecyclerIndex.register(this);
    }

    @Override
    public void setRemoved() {
        // Unregistered before the base removal so the index stops listing it first.
        MatterOrbRecyclerIndex.unregister(this);
        super.setRemoved();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MatterOrbRecyclerBlockEntity recycler) {
        if (level.isClientSide()) {
            return;
        }

        switch (recycler.mode) {
            case EXPORT -> {
                // Only export is throttled; disassembly is attempted on every server tick.
                if (recycler.shouldRunExportTick(level.getGameTime())) {
                    recycler.exportNearbyOrbs(level, pos);
                }
            }
            case DISASSEMBLE -> recycler.disassembleNearbyOrbs(level, pos);
            default -> {
            }
        }
    }

    public void toggleMode() {
        // With two modes, one step flips between EXPORT and DISASSEMBLE.
        cycleMode(1);
    }

    public void cycleMode(int steps) {
        // Zero steps leaves the mode alone and skips the sync and log.
        if (steps == 0) {
            return;
        }

        // Negative steps wrap around: from EXPORT, -1 gives floorMod(0 - 1, 2) = 1, which is
        // DISASSEMBLE.
        mode = mode.rotate(steps);
        // Clears the throttle so a switch into export mode acts on the very next tick.
        wakeExport();
        markChangedAndSync();
        MatterOrb.debug(
                "Recycler at [{}, {}, {}] switched to {} mode.",
                worldPosition.getX(),
                worldPosition.getY(),
                worldPosition.getZ(),
                mode
        );
    }

    public void bindContainer(ResourceKey<Level> dimension, BlockPos pos) {
        bindContainers(List.of(new BoundContainer(dimension, pos)));
    }

    /**
     * Replaces the whole binding list with the deduplicated, capped form of the input.
     */
    public void bindContainers(List<BoundContainer> containers) {
        this.boundContainers.clear();
        this.boundContainers.addAll(normalizeBoundContainers(containers));
        // Assumed reachable until the next export tick resolves the handlers.
        this.hasResolvedExportTarget = !this.boundContainers.isEmpty();
        wakeExport();
        markChangedAndSync();
        MatterOrb.debug(
                "Recycler at [{}, {}, {}] bound to {} container(s).",
                worldPosition.getX(),
                worldPosition.getY(),
                worldPosition.getZ(),
                this.boundContainers.size()
        );
    }

    public boolean addBoundContainer(BoundContainer container) {
        // Stored as an immutable position so later changes to a mutable position passed in cannot
        // alter the entry, and equality checks match.
        BoundContainer normalized = new BoundContainer(container.dimension(), container.pos().immutable());
        // A duplicate or a full list leaves state untouched and reports false.
        if (this.boundContainers.contains(normalized) || this.boundContainers.size() >= MAX_BOUND_CONTAINERS) {
            return false;
        }

        this.boundContainers.add(normalized);
        this.hasResolvedExportTarget = true;
        wakeExport();
        markChangedAndSync();
        MatterOrb.debug(
                "Recycler at [{}, {}, {}] added bound container at [{}, {}, {}] in {}. Total bound containers: {}.",
                worldPosition.getX(),
                worldPosition.getY(),
                worldPosition.getZ(),
                normalized.pos().getX(),
                normalized.pos().getY(),
                normalized.pos().getZ(),
                normalized.dimension().location(),
                this.boundContainers.size()
        );
        return true;
    }

    public boolean removeBoundContainer(BoundContainer container) {
        BoundContainer normalized = new BoundContainer(container.dimension(), container.pos().immutable());
        boolean removed = this.boundContainers.remove(normalized);
        if (!removed) {
            return false;
        }

        // Becomes false once the last binding is gone.
        this.hasResolvedExportTarget = !this.boundContainers.isEmpty();
        wakeExport();
        MatterOrb.debug(
                "Recycler at [{}, {}, {}] removed bound container at [{}, {}, {}] in {}. Remaining bound containers: {}.",
                worldPosition.getX(),
                worldPosition.getY(),
                worldPosition.getZ(),
                normalized.pos().getX(),
                normalized.pos().getY(),
                normalized.pos().getZ(),
                normalized.dimension().location(),
                this.boundContainers.size()
        );
        markChangedAndSync();
        return true;
    }

    /**
     * Same as clearBoundContainers.
     */
    public void clearBoundContainer() {
        clearBoundContainers();
    }

    public void clearBoundContainers() {
        // Already empty: no log, no state change and no sync.
        if (this.boundContainers.isEmpty()) {
            return;
        }

        MatterOrb.debug(
                "Recycler at [{}, {}, {}] cleared {} bound container(s).",
                worldPosition.getX(),
                worldPosition.getY(),
                worldPosition.getZ(),
                this.boundContainers.size()
        );
        this.boundContainers.clear();
        this.hasResolvedExportTarget = false;
        // Without a level the idle wait counts from game time 0, so nextExportTick becomes 10.
        enterExportIdle(level == null ? 0L : level.getGameTime(), IDLE_EXPORT_INTERVAL_TICKS);
        markChangedAndSync();
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Export mode claims orbs only while a target was found; disassemble mode always does.
     */
    public boolean controlsOrbs(Level level) {
        return switch (mode) {
            case EXPORT -> this.hasResolvedExportTarget;
            case DISASSEMBLE -> true;
        };
    }

    /**
     * First binding in insertion order.
     */
    public Optional<BoundContainer> getBoundContainer() {
        return this.boundContainers.stream().findFirst();
    }

    public boolean hasBoundContainer(BoundContainer container) {
        // Normalised the same way as stored entries so a mutable position still matches.
        return this.boundContainers.contains(new BoundContainer(container.dimension(), container.pos().immutable()));
    }

    public List<BoundContainer> getBoundContainers() {
        // Returns an unmodifiable snapshot; editing it cannot change the bindings.
        return List.copyOf(this.boundContainers);
    }

    public AABB getProcessingBox() {
        return getRangeBox();
    }

    @Override
    public BlockPos rangeCenter() {
        return this.worldPosition;
    }

    @Override
    public int getRangeX() {
        return this.rangeX;
    }

    @Override
    public int getRangeY() {
        return this.rangeY;
    }

    @Override
    public int getRangeZ() {
        return this.rangeZ;
    }

    @Override
    public void setRange(int x, int y, int z) {
        // Each axis is clamped on its own by MatterOrbRanges before saving and syncing.
        this.rangeX = MatterOrbRanges.clampSize(x);
        this.rangeY = MatterOrbRanges.clampSize(y);
        this.rangeZ = MatterOrbRanges.clampSize(z);
        markChangedAndSync();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Saved by enum name and read back case-insensitively by Mode.byName.
        tag.putString(MODE_KEY, this.mode.name());
        tag.putInt(RANGE_X_KEY, this.rangeX);
        tag.putInt(RANGE_Y_KEY, this.rangeY);
        tag.putInt(RANGE_Z_KEY, this.rangeZ);
        ListTag containers = new ListTag();
        for (BoundContainer bound : this.boundContainers) {
            CompoundTag entry = new CompoundTag();
            // Dimension saved as its resource location string, for example minecraft:overworld.
            entry.putString(BOUND_DIMENSION_KEY, bound.dimension().location().toString());
            entry.putInt(BOUND_X_KEY, bound.pos().getX());
            entry.putInt(BOUND_Y_KEY, bound.pos().getY());
            entry.putInt(BOUND_Z_KEY, bound.pos().getZ());
            containers.add(entry);
        }
        tag.put(BOUND_CONTAINERS_KEY, containers);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing mode key keeps the current mode, while missing range keys fall back to the
        // default size.
        if (tag.contains(MODE_KEY)) {
            this.mode = Mode.byName(tag.getString(MODE_KEY));
        }
        this.rangeX = tag.contains(RANGE_X_KEY) ? MatterOrbRanges.clampSize(tag.getInt(RANGE_X_KEY)) : MatterOrbRanges.DEFAULT_SIZE;
        this.rangeY = tag.contains(RANGE_Y_KEY) ? MatterOrbRanges.clampSize(tag.getInt(RANGE_Y_KEY)) : MatterOrbRanges.DEFAULT_SIZE;
        this.rangeZ = tag.contains(RANGE_Z_KEY) ? MatterOrbRanges.clampSize(tag.getInt(RANGE_Z_KEY)) : MatterOrbRanges.DEFAULT_SIZE;

        // Runtime export state is reset as well: the throttle allows an immediate export, and
        // controlsOrbs stays false until an export tick resolves a handler.
        this.boundContainers.clear();
        this.hasResolvedExportTarget = false;
        this.fastExport = false;
        this.nextExportTick = 0L;
        // The list format wins; the legacy single-target keys are only consulted when no list is
        // present.
        if (tag.contains(BOUND_CONTAINERS_KEY, Tag.TAG_LIST)) {
            ListTag containers = tag.getList(BOUND_CONTAINERS_KEY, TAG_COMPOUND);
            for (Tag rawEntry : containers) {
                // Entries whose dimension string does not parse are skipped, because
                // readBoundContainer returns empty for them.
                if (rawEntry instanceof CompoundTag entry) {
                    readBoundContainer(entry, BOUND_DIMENSION_KEY, BOUND_X_KEY, BOUND_Y_KEY, BOUND_Z_KEY)
                            .ifPresent(this.boundContainers::add);
                }
            }
        } else if (tag.contains(TARGET_DIMENSION_KEY)
                && tag.contains(TARGET_X_KEY)
                && tag.contains(TARGET_Y_KEY)
                && tag.contains(TARGET_Z_KEY)) {
            // Older data stored a single target container directly on the tag.
            Optional<BoundContainer> legacyTarget = readBoundContainer(
                    tag,
                    TARGET_DIMENSION_KEY,
                    TARGET_X_KEY,
                    TARGET_Y_KEY,
                    TARGET_Z_KEY
            );
            if (legacyTarget.isPresent()) {
                this.boundContainers.add(legacyTarget.get());
            }
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag built by getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Includes mode, range and bindings so clients see the same state the server saved.
        saveAdditional(tag, registries);
        return tag;
    }

    private void exportNearbyOrbs(Level level, BlockPos pos) {
        // May also drop bindings whose block no longer offers an item handler.
        List<IItemHandler> handlers = resolveBoundContainers(level);
        this.hasResolvedExportTarget = !handlers.isEmpty();
        if (handlers.isEmpty()) {
            enterExportIdle(level.getGameTime(), IDLE_EXPORT_INTERVAL_TICKS);
            return;
        }

        // Orbs come nearest first, so closer orbs get first access to container space.
        List<ItemEntity> orbs = findNearbyOrbs(level, pos);
        if (orbs.isEmpty()) {
            enterExportIdle(level.getGameTime(), IDLE_EXPORT_INTERVAL_TICKS);
            return;
        }

        boolean movedAny = false;
        boolean completedBatch = false;
        for (ItemEntity orb : orbs) {
            // Orbs that opt out of automatic transfer, or hold nothing, are left alone.
            if (MatterOrbStorage.disablesAutomaticTransfer(orb) || MatterOrbStorage.getStoredCount(orb) <= 0L) {
                continue;
            }

            // One budget per orb, shared across all handlers in binding order until it is spent.
            int limit = MatterOrbStorage.containerTransferLimit(orb);
            int remaining = limit;
            for (IItemHandler handler : handlers) {
                // Stops early when the budget is used, the orb is no longer alive or it has been
                // emptied.
                if (remaining <= 0 || !orb.isAlive() || MatterOrbStorage.getStoredCount(orb) <= 0L) {
                    break;
                }

                int moved = MatterOrbStorage.transferToContainer(orb, handler, remaining);
                if (moved <= 0) {
                    continue;
                }

                movedAny = true;
                remaining -= moved;
            }

            // Records budget against amount moved; for example limit 64 with 16 remaining records
            // 48.
            MatterOrbStorage.recordContainerTransfer(orb, limit, limit - remaining);
            // A batch counts as complete only when the whole budget was used and the orb still
            // holds items, meaning more can move next tick.
            if (limit > 0 && remaining <= 0 && orb.isAlive() && MatterOrbStorage.getStoredCount(orb) > 0L) {
                completedBatch = true;
            }
        }

        // A complete batch keeps exporting every tick, a partial one retries after 2 ticks, and
        // nothing moved waits 10.
        if (completedBatch) {
            this.fastExport = true;
            this.nextExportTick = 0L;
        } else if (movedAny) {
            enterExportIdle(level.getGameTime(), PARTIAL_EXPORT_INTERVAL_TICKS);
        } else {
            enterExportIdle(level.getGameTime(), IDLE_EXPORT_INTERVAL_TICKS);
        }
    }

    private boolean shouldRunExportTick(long gameTime) {
        // Fast mode bypasses the game-time check entirely.
        return this.fastExport || gameTime >= this.nextExportTick;
    }

    private void wakeExport() {
        this.fastExport = false;
        this.nextExportTick = 0L;
    }

    private void enterExportIdle(long gameTime, long interval) {
        this.fastExport = false;
        // At least one tick is always added; at game time 100 with interval 10 the next run is at
        // 110.
        this.nextExportTick = gameTime + Math.max(1L, interval);
    }

    private void disassembleNearbyOrbs(Level level, BlockPos pos) {
        List<ItemEntity> orbs = findNearbyOrbs(level, pos);
        if (orbs.isEmpty()) {
            return;
        }

        // Returns after the first orb that yields items, so at most one orb is taken apart per
        // tick.
        for (ItemEntity orb : orbs) {
            if (MatterOrbStorage.disablesAutomaticTransfer(orb) || MatterOrbStorage.getStoredCount(orb) <= 0L) {
                continue;
            }

            long disassembled = MatterOrbStorage.disassembleIntoWorld(orb);
            if (disassembled > 0L) {
                MatterOrb.debug(
                        "Recycler at [{}, {}, {}] disassembled Matter Orb {} into {} items.",
                        pos.getX(),
                        pos.getY(),
                        pos.getZ(),
                        orb.getUUID(),
                        disassembled
                );
                return;
            }
        }
    }

    private List<ItemEntity> findNearbyOrbs(Level level, BlockPos pos) {
        // Orbs are sorted by squared distance to the block's minimum corner, not its centre.
        AABB box = getProcessingBox();
        return level.getEntitiesOfClass(
                        ItemEntity.class,
                        box,
                        MatterOrbStorage::isMatterOrb
                ).stream()
                .filter(Entity::isAlive)
                .sorted(Comparator.comparingDouble(orb -> orb.distanceToSqr(pos.getX(), pos.getY(), pos.getZ())))
                .toList();
    }

    private List<IItemHandler> resolveBoundContainers(Level level) {
        List<IItemHandler> handlers = new ArrayList<>();
        boolean removedStaleBinding = false;

        Iterator<BoundContainer> iterator = this.boundContainers.iterator();
        while (iterator.hasNext()) {
            BoundContainer bound = iterator.next();
            // Bindings in another dimension or in unloaded chunks are skipped for this tick but
            // kept.
            if (!level.dimension().equals(bound.dimension()) || !level.isLoaded(bound.pos())) {
                continue;
            }

            BlockPos pos = bound.pos();
            BlockState state = level.getBlockState(pos);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            // The handler is asked for on the container face that points towards the recycler.
            IItemHandler handler = level.getCapability(
                    Capabilities.ItemHandler.BLOCK,
                    pos,
                    state,
                    blockEntity,
                    directionFromContainerToRecycler(pos, this.worldPosition)
            );
            if (handler != null) {
                handlers.add(handler);
                continue;
            }

            // A loaded position with no item handler loses its binding for good.
            iterator.remove();
            removedStaleBinding = true;
            MatterOrb.debug(
                    "Recycler at [{}, {}, {}] removed stale bound container at [{}, {}, {}].",
                    worldPosition.getX(),
                    worldPosition.getY(),
                    worldPosition.getZ(),
                    pos.getX(),
                    pos.getY(),
                    pos.getZ()
            );
        }

        // Synced once after the loop rather than once per removed binding.
        if (removedStaleBinding) {
            markChangedAndSync();
        }
        return handlers;
    }

    private void markChangedAndSync() {
        setChanged();
        // setChanged marks the entity for saving on both sides; only the server sends the block
        // update that delivers the new state to clients.
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    // Picks the container face pointing towards the recycler, by the dominant axis between block centers.
    private static Direction directionFromContainerToRecycler(BlockPos containerPos, BlockPos recyclerPos) {
        double deltaX = recyclerPos.getX() + 0.5D - (containerPos.getX() + 0.5D);
        double deltaY = recyclerPos.getY() + 0.5D - (containerPos.getY() + 0.5D);
        double deltaZ = recyclerPos.getZ() + 0.5D - (containerPos.getZ() + 0.5D);
        double absX = Math.abs(deltaX);
        double absY = Math.abs(deltaY);
        double absZ = Math.abs(deltaZ);

        // Ties go to Y, then X; container at (0,0,0) and recycler at (3,1,-3) gives absX 3, absY
        // 1, absZ 3, so X wins and the result is EAST.
        if (absY >= absX && absY >= absZ) {
            return deltaY >= 0.0D ? Direction.UP : Direction.DOWN;
        }
        if (absX >= absZ) {
            return deltaX >= 0.0D ? Direction.EAST : Direction.WEST;
        }
        return deltaZ >= 0.0D ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Keeps the first occurrence of each binding and stops once the cap of unique entries is
     * reached.
     */
    private static List<BoundContainer> normalizeBoundContainers(List<BoundContainer> containers) {
        List<BoundContainer> normalized = new ArrayList<>();
        for (BoundContainer container : containers) {
            if (normalized.size() >= MAX_BOUND_CONTAINERS) {
                break;
            }

            BoundContainer bound = new BoundContainer(container.dimension(), container.pos().immutable());
            if (!normalized.contains(bound)) {
                normalized.add(bound);
            }
        }

        return normalized;
    }

    private static Optional<BoundContainer> readBoundContainer(
            CompoundTag tag,
            String dimensionKey,
            String xKey,
            String yKey,
            String zKey
    ) {
        // A malformed dimension string makes tryParse return null, and the entry is rejected;
        // missing coordinate keys read as 0.
        ResourceLocation dimensionId = ResourceLocation.tryParse(tag.getString(dimensionKey));
        if (dimensionId == null) {
            return Optional.empty();
        }

        return Optional.of(new BoundContainer(
                ResourceKey.create(Registries.DIMENSION, dimensionId),
                new BlockPos(tag.getInt(xKey), tag.getInt(yKey), tag.getInt(zKey))
        ));
    }

    public enum Mode {
        EXPORT,
        DISASSEMBLE;

        /**
         * Case-insensitive match; any unknown name falls back to EXPORT.
         */
        static Mode byName(String name) {
            for (Mode mode : values()) {
                if (mode.name().equalsIgnoreCase(name)) {
                    return mode;
                }
            }
            return EXPORT;
        }

        /**
         * Only toggles between the two modes; cycleMode uses rotate instead.
         */
        Mode next() {
            return this == EXPORT ? DISASSEMBLE : EXPORT;
        }

        Mode rotate(int steps) {
            int size = values().length;
            // floorMod keeps the index in range for negative steps.
            int index = Math.floorMod(this.ordinal() + steps, size);
            return values()[index];
        }

        Component getChatMessage() {
            // The mode's lowercase name completes the key, so DISASSEMBLE uses
            // matterorb.recycler.mode.disassemble.
            return Component.translatable("message.matterorb.recycler.mode", Component.translatable("matterorb.recycler.mode." + this.name().toLowerCase(Locale.ROOT)));
        }
    }

    /**
     * Equality compares dimension and position, which the contains and remove calls rely on.
     */
    public record BoundContainer(ResourceKey<Level> dimension, BlockPos pos) {
    }
}

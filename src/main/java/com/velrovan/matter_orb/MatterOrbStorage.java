/*
 * Tracks matter orb item entities whose contents live in MatterOrbSavedData under an orb id kept
 * in the entity's persistent data, while the orb's ItemStack custom data holds only display copies
 * such as stored count, entry count, expiry tick and preview. Almost every operation begins with
 * ensureEntityStorage, which assigns, adopts or migrates that id. It then reads or changes the
 * saved data, marks the orb active, reapplies its entity flags and rewrites the display data
 * before handing the stack back through setItem. Absorption groups loose items by item and
 * components, inserts each group once, and then shrinks or discards the loose entities by the
 * accepted amounts. Timers are absolute game ticks in persistent data, and static maps keyed by
 * entity UUID throttle debug logging.
 */
package com.velrovan.matter_orb;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public final class MatterOrbStorage {

    /**
     * Entity persistent data key for contents kept inline as a compound; ensureEntityStorage moves
     * them into the saved data and then deletes the key.
     */
    private static final String STORAGE_KEY = "matterorb:storage";
    /**
     * List of item compounds, read from a stack tag or from the inline compound by readContents;
     * stripInlineStorageData removes it from display data.
     */
    private static final String CONTENTS_KEY = "Contents";
    private static final String STORED_COUNT_KEY = "StoredCount";
    /**
     * Optional per-entry long count in inline contents; when present it wins over the parsed
     * stack's own count.
     */
    private static final String ENTRY_STORED_COUNT_KEY = "MatterOrbCount";
    /**
     * Written both to entity persistent data and to stack custom data; the stack copy lets a stack
     * that becomes an entity again reconnect to the same saved contents.
     */
    private static final String ORB_ID_KEY = "matterorb:orb_id";
    /**
     * Fixed name-based UUID set as the entity's pickup target by refreshOrbEntity;
     * isProtectedMatterOrb checks for it, and vanilla item pickup only lets a player whose UUID
     * equals the target collect the item.
     */
    private static final UUID PROTECTED_ORB_OWNER =
            UUID.nameUUIDFromBytes("matterorb:protected-orb".getBytes(StandardCharsets.UTF_8));
    /**
     * A stack carrying this id makes ensureEntityStorage take its contents from DEBUG_PICKED_ORBS
     * and start the post-recovery transfer delay.
     */
    private static final String DEBUG_ORB_ID_KEY = "DebugOrbId";
    /**
     * Preview entries are compounds holding a registry id string under PREVIEW_ITEM_KEY and a long
     * count under PREVIEW_COUNT_KEY.
     */
    private static final String PREVIEW_KEY = "Preview";
    private static final String PREVIEW_ITEM_KEY = "Item";
    private static final String PREVIEW_COUNT_KEY = "Count";
    /**
     * Number of distinct stored entries; getEntryCount(ItemStack) falls back to the preview size
     * when this key is absent.
     */
    private static final String ENTRY_COUNT_KEY = "EntryCount";
    /**
     * Absolute expiry tick copied to the stack for display by the five-argument writeDisplayData;
     * removed whenever the computed value is zero.
     */
    private static final String EXPIRY_AT_TICK_KEY = "ExpiryAtTick";
    /**
     * Relative tick count, not an absolute tick, so a delay stored on a carried stack still
     * applies however long the stack is held; restoreCarriedTransferDelay turns it back into an
     * absolute tick.
     */
    private static final String AUTO_TRANSFER_DELAY_TICKS_KEY = "AutoTransferDelayTicks";
    /**
     * Absolute tick at which a temporary orb expires, written once and never pushed back by
     * activity.
     */
    private static final String TEMPORARY_EXPIRES_AT_TICK_KEY = "matterorb:temporary_expires_at_tick";
    private static final String PLAYER_DROP_KEY = "matterorb:player_drop";
    private static final String PLAYER_DEATH_DROP_KEY = "matterorb:player_death_drop";
    /**
     * Recorded separately from PLAYER_DROP_KEY so that an already marked drop can still be flagged
     * as intentional later.
     */
    private static final String INTENTIONAL_PLAYER_DROP_KEY = "matterorb:intentional_player_drop";
    /**
     * Absolute tick before which an item spilled by disassembleIntoWorld is refused by canAbsorb,
     * so the spill is not pulled straight back in.
     */
    private static final String DISASSEMBLED_DROP_UNTIL_TICK_KEY =
            "matterorb:disassembled_drop_until_tick";
    private static final String MANUAL_RECOVERED_ORB_KEY = "matterorb:manual_recovered_orb";
    /**
     * Shared absolute tick before which automatic transfer is disabled; manual recovery, player
     * drops, carried stack delays and merges all write to this one key, and each writer only moves
     * it later.
     */
    private static final String MANUAL_RECOVERED_ORB_TRANSFER_AFTER_TICK_KEY = "matterorb:manual_recovered_orb_transfer_after_tick";
    /**
     * Lets throttled absorbAll calls run at most one batch per orb per game tick.
     */
    private static final String LAST_ABSORB_BATCH_TICK_KEY = "matterorb:last_absorb_batch_tick";
    /**
     * Tick of the last change to the orb; expiry and isInactiveFor measure from it, and
     * pauseExpiry shifts it forward while paused.
     */
    private static final String LAST_ACTIVITY_TICK_KEY = "matterorb:last_activity_tick";
    private static final String EXISTING_ORB_ABSORB_AFTER_TICK_KEY =
            "matterorb:existing_orb_absorb_after_tick";
    /**
     * Tick of the most recent pauseExpiry call, used to measure how long the orb has been paused
     * since then.
     */
    private static final String EXPIRY_PAUSE_TICK_KEY = "matterorb:expiry_pause_tick";
    /**
     * Tick at which the orb was first seen empty; cleared as soon as it holds items again.
     */
    private static final String EMPTY_SINCE_TICK_KEY = "matterorb:empty_since_tick";
    /**
     * Present only while a void rescue is in progress; holds the block Y the orb is raised to.
     */
    private static final String VOID_RESCUE_TARGET_Y_KEY = "matterorb:void_rescue_target_y";
    /**
     * Per-orb adaptive output limits; a missing key means the configured base limit applies.
     */
    private static final String PLAYER_OUTPUT_LIMIT_KEY = "matterorb:player_output_limit";
    private static final String CONTAINER_OUTPUT_LIMIT_KEY = "matterorb:container_output_limit";
    /**
     * NBT type ids for list and compound, passed to getList and contains so entries of any other
     * type are ignored.
     */
    private static final int TAG_LIST = 9;
    private static final int TAG_COMPOUND = 10;
    /**
     * Delays in game ticks: at 20 ticks per second these are 2, 3 and 30 seconds.
     */
    private static final int MANUAL_RECOVERED_ORB_TRANSFER_DELAY_TICKS = 40;
    private static final int DISASSEMBLED_DROP_ABSORB_DELAY_TICKS = 60;
    private static final int EXISTING_ORB_ABSORB_DELAY_TICKS = 600;
    /**
     * Void rescue starts probing this many blocks above the world's minimum Y and rises 0.1 blocks
     * per tick.
     */
    private static final int VOID_RESCUE_HEIGHT_OFFSET = 12;
    private static final double VOID_RESCUE_SPEED = 0.1;
    /**
     * Maximum number of preview entries copied onto a picked-up orb stack.
     */
    private static final int PICKED_ORB_PREVIEW_LIMIT = 512;
    /**
     * Serves as both the entry limit and the item limit for temporary orbs; temporary orbs expire
     * 6000 ticks, five minutes, after their expiry tick is first set.
     */
    static final int TEMPORARY_ORB_MAX_ITEMS = 4096;
    static final int TEMPORARY_ORB_EXPIRY_TICKS = 6000;
    private static final long FAILED_ABSORB_LOG_INTERVAL_TICKS = 100L;
    private static final long SUCCESS_LOG_INTERVAL_TICKS = 100L;
    /**
     * A single absorb of at least this many items is logged at once, without waiting for the log
     * interval.
     */
    private static final long LARGE_SUCCESS_LOG_ITEMS = 100_000L;

    /**
     * Contents keyed by debug orb id; ensureEntityStorage removes an entry when it restores an orb
     * carrying that id, so each entry is restored at most once.
     */
    private static final Map<UUID, List<ItemStack>> DEBUG_PICKED_ORBS = new HashMap<>();
    /**
     * Throttling state for debug logs, each keyed by entity UUID rather than orb id.
     */
    private static final Map<UUID, Long> LAST_FAILED_ABSORB_LOGS = new HashMap<>();
    private static final Map<UUID, SuccessLogStats> ABSORB_SUCCESS_LOGS = new HashMap<>();
    private static final Map<UUID, SuccessLogStats> TRANSFER_SUCCESS_LOGS = new HashMap<>();
    private static final Map<UUID, SuccessLogStats> MERGE_SUCCESS_LOGS = new HashMap<>();
    private static final Map<UUID, PlayerInventoryInsertLogStats> PLAYER_INVENTORY_INSERT_LOGS =
            new HashMap<>();

    /**
     * Holds only static helpers and is never instantiated.
     */
    private MatterOrbStorage() {
    }

    public static boolean isMatterOrb(ItemEntity entity) {
        return isMatterOrb(entity.getItem());
    }

    /**
     * True only for orbs whose pickup target has been set to PROTECTED_ORB_OWNER, which
     * refreshOrbEntity does.
     */
    static boolean isProtectedMatterOrb(ItemEntity entity) {
        return isMatterOrb(entity) && PROTECTED_ORB_OWNER.equals(entity.getTarget());
    }

    /**
     * Covers both the permanent and the temporary orb items.
     */
    static boolean isMatterOrb(ItemStack stack) {
        return stack.is(MatterOrb.MATTER_ORB.get()) || stack.is(MatterOrb.TEMPORARY_MATTER_ORB.get());
    }

    static boolean isTemporaryMatterOrb(ItemEntity entity) {
        return isTemporaryMatterOrb(entity.getItem());
    }

    static boolean isTemporaryMatterOrb(ItemStack stack) {
        return stack.is(MatterOrb.TEMPORARY_MATTER_ORB.get());
    }

    static ItemStack createOrbStack(Level level) {
        return createOrbStack(level, false);
    }

    /**
     * The new id is registered in the saved data before any entity exists, and the stack carries
     * only the id and a zero count; when the stack later becomes an entity, ensureEntityStorage
     * sees the stack id with no contents and keeps the existing empty saved entry.
     */
    static ItemStack createOrbStack(Level level, boolean temporary) {
        ItemStack stack = new ItemStack(temporary ? MatterOrb.TEMPORARY_MATTER_ORB.get() : MatterOrb.MATTER_ORB.get());
        UUID orbId = UUID.randomUUID();
        MatterOrbSavedData.get(level).ensureOrb(orbId);
        writeDisplayData(stack, 0L, orbId);
        return stack;
    }

    /**
     * ensureEntityStorage runs first so the persistent data is sure to hold an orb id before
     * getUUID reads it.
     */
    static List<MatterOrbSavedData.StoredStack> readStoredContents(ItemEntity orb) {
        ensureEntityStorage(orb);
        return MatterOrbSavedData.get(orb.level()).readStoredStacks(orb.getPersistentData().getUUID(ORB_ID_KEY));
    }

    /**
     * Same as the unlimited read, but asks the saved data for at most limit entries.
     */
    static List<MatterOrbSavedData.StoredStack> readStoredContents(ItemEntity orb, int limit) {
        ensureEntityStorage(orb);
        return MatterOrbSavedData.get(orb.level()).readStoredStacks(orb.getPersistentData().getUUID(ORB_ID_KEY), limit);
    }

    static int getEntryCount(ItemEntity orb) {
        ensureEntityStorage(orb);
        return MatterOrbSavedData.get(orb.level()).getEntryCount(orb.getPersistentData().getUUID(ORB_ID_KEY));
    }

    /**
     * Reads only the stack's custom data, never the saved data, so it reflects whatever preview
     * was last written onto the stack.
     */
    static List<ItemStack> readPreviewForDisplay(ItemStack orbStack) {
        CustomData customData = orbStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return readPreview(customData.copyTag());
    }

    /**
     * Parses inline contents: entries that are not compounds or that parse to an empty stack are
     * dropped, and the count comes from MatterOrbCount when present, clamped to
     * 1..Integer.MAX_VALUE; for example a stored count of 3,000,000,000 becomes 2,147,483,647.
     * Duplicate item and component pairs are merged at the end by compactContents.
     */
    private static List<ItemStack> readContents(CompoundTag tag, HolderLookup.Provider registries) {
        List<ItemStack> contents = new ArrayList<>();
        ListTag list = tag.getList(CONTENTS_KEY, TAG_COMPOUND);
        for (Tag entry : list) {
            if (entry instanceof CompoundTag itemTag) {
                ItemStack parsed = ItemStack.parseOptional(registries, itemTag);
                if (!parsed.isEmpty()) {
                    long storedCount = itemTag.contains(ENTRY_STORED_COUNT_KEY)
                            ? itemTag.getLong(ENTRY_STORED_COUNT_KEY)
                            : parsed.getCount();
                    parsed.setCount(clampItemCount(storedCount));
                    contents.add(parsed);
                }
            }
        }
        return compactContents(contents);
    }

    /**
     * Display copy from the stack tag; returns 0 when the key is missing, which is the case for
     * stacks made by the two-argument writeDisplayData with no contents.
     */
    static long getStoredCount(ItemStack orbStack) {
        CustomData customData = orbStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag().getLong(STORED_COUNT_KEY);
    }

    /**
     * Prefers the stored entry count and otherwise counts preview entries, so a stack without
     * either reports 0.
     */
    static int getEntryCount(ItemStack orbStack) {
        CustomData customData = orbStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (tag.contains(ENTRY_COUNT_KEY)) {
            return tag.getInt(ENTRY_COUNT_KEY);
        }
        return readPreview(tag).size();
    }

    static long getDisplayExpiryAtTick(ItemStack orbStack) {
        CustomData customData = orbStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag().getLong(EXPIRY_AT_TICK_KEY);
    }

    /**
     * Authoritative count from the saved data rather than the stack's display copy.
     */
    static long getStoredCount(ItemEntity orb) {
        ensureEntityStorage(orb);
        return MatterOrbSavedData.get(orb.level()).getStoredCount(orb.getPersistentData().getUUID(ORB_ID_KEY));
    }

    /**
     * Replaces the orb's whole saved contents with the compacted list, removes the inline compound
     * so it is not migrated again, then updates the empty marker and writes both counts to the
     * stack before handing it back through setItem.
     */
    static void writeContents(ItemEntity orb, List<ItemStack> contents) {
        ensureEntityStorage(orb);
        UUID orbId = orb.getPersistentData().getUUID(ORB_ID_KEY);
        MatterOrbSavedData data = MatterOrbSavedData.get(orb.level());
        data.writeContents(orbId, compactContents(contents), orb.level().registryAccess());
        orb.getPersistentData().remove(STORAGE_KEY);
        long storedCount = data.getStoredCount(orbId);
        int entryCount = data.getEntryCount(orbId);
        updateEmptyState(orb, storedCount);
        writeDisplayData(orb.getItem(), storedCount, entryCount, orbId);
        orb.setItem(orb.getItem());
    }

    /**
     * Builds a fresh stack rather than modifying the entity's own, carrying the orb id, both
     * counts, a carried transfer delay and a preview read straight from the saved data. The
     * preview is capped at 512 entries, so an orb with 2000 entries previews only 512 of them. No
     * debug id is written, so the stack reconnects to its contents through the orb id.
     */
    static ItemStack createDebugPickedOrbStack(ItemEntity orb) {
        ensureEntityStorage(orb);
        UUID orbId = orb.getPersistentData().getUUID(ORB_ID_KEY);
        MatterOrbSavedData data = MatterOrbSavedData.get(orb.level());
        long storedCount = data.getStoredCount(orbId);
        int entryCount = data.getEntryCount(orbId);
        List<MatterOrbSavedData.StoredStack> preview = data.readStoredStacks(
                orbId,
                Math.min(entryCount, PICKED_ORB_PREVIEW_LIMIT)
        );
        ItemStack stack = new ItemStack(isTemporaryMatterOrb(orb)
                ? MatterOrb.TEMPORARY_MATTER_ORB.get()
                : MatterOrb.MATTER_ORB.get());
        CompoundTag tag = new CompoundTag();
        tag.putUUID(ORB_ID_KEY, orbId);
        tag.putLong(STORED_COUNT_KEY, storedCount);
        tag.putInt(ENTRY_COUNT_KEY, entryCount);
        // The carried delay is the larger of the orb's remaining delay and the configured
        // player-drop delay; with 15 ticks remaining and a config of 40, 40 is stored, and only
        // positive values are written.
        long transferDelay = Math.max(getAutomaticTransferDelayTicks(orb), Config.playerDropTransferDelay());
        if (transferDelay > 0L) {
            tag.putLong(AUTO_TRANSFER_DELAY_TICKS_KEY, transferDelay);
        }
        writePreviewDataFromStoredStacks(tag, preview);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Uses the throttled path, so a second call for the same orb in the same tick returns false.
     */
    static boolean absorb(ItemEntity orb, ItemEntity looseItem) {
        return absorbAll(orb, List.of(looseItem)) > 0;
    }

    /**
     * Throttled to one batch per tick, ignores player drops, and stops after the configured number
     * of candidate entities.
     */
    static int absorbAll(ItemEntity orb, Collection<ItemEntity> looseItems) {
        return absorbAll(orb, looseItems, true, false, Config.maxAbsorbEntitiesPerScan());
    }

    /**
     * No same-tick throttle and no entity cap; player drops are still excluded.
     */
    static int absorbAllImmediately(ItemEntity orb, Collection<ItemEntity> looseItems) {
        return absorbAll(orb, looseItems, false, false, Integer.MAX_VALUE);
    }

    /**
     * Same as absorbAll but also accepts items marked as player drops.
     */
    static int absorbAllPlayerDrops(ItemEntity orb, Collection<ItemEntity> looseItems) {
        return absorbAll(orb, looseItems, true, true, Config.maxAbsorbEntitiesPerScan());
    }

    static int absorbAllPlayerDropsImmediately(ItemEntity orb, Collection<ItemEntity> looseItems) {
        return absorbAll(orb, looseItems, false, true, Integer.MAX_VALUE);
    }

    /**
     * Absorbs plain stacks rather than entities, so nothing here shrinks or discards the inputs;
     * the return value is the number of items accepted, not a count of entities.
     */
    static long absorbStacksImmediately(ItemEntity orb, Collection<ItemStack> stacks) {
        if (stacks.isEmpty()) {
            return 0L;
        }

        ensureEntityStorage(orb);

        UUID orbId = orb.getPersistentData().getUUID(ORB_ID_KEY);
        MatterOrbSavedData data = MatterOrbSavedData.get(orb.level());
        List<AbsorbGroup> groups = new ArrayList<>();
        Map<Integer, List<AbsorbGroup>> groupIndex = new HashMap<>();
        int failedItems = 0;
        long absorbedTotal = 0L;

        // Temporary orbs skip the byte budget; permanent orbs estimate their current size once and
        // then add an estimate for each new entry.
        boolean enforceStoredBytes = !isTemporaryMatterOrb(orb);
        int storedBytes = enforceStoredBytes
                ? data.estimateOrbBytes(orbId, orb.level().registryAccess())
                : 0;
        int maxStoredBytes = maxStoredBytes(orb);

        // Empty stacks and stacks of the wrong kind for this orb are skipped before grouping.
        for (ItemStack stack : stacks) {
            if (stack.isEmpty() || !canOrbAbsorbStack(orb, stack)) {
                continue;
            }

            addToAbsorbGroup(groups, groupIndex, stack);
        }

        // Each group is inserted once with its combined count, and the saved data returns how many
        // were accepted and whether a new entry was created.
        for (AbsorbGroup group : groups) {
            MatterOrbSavedData.InsertCountResult result = data.insertStackCount(
                    orbId,
                    group.prototype,
                    group.totalCount,
                    orb.level().registryAccess(),
                    maxStoredStacks(orb),
                    maxStoredItems(orb)
            );
            if (result.accepted() <= 0L) {
                failedItems++;
                continue;
            }
            // Only a newly created entry grows the byte estimate, since adding to an existing
            // entry changes only its count. If the projection exceeds the budget, the accepted
            // amount is removed again; for example 9000 current bytes plus a 1200-byte entry
            // against a 10000 limit gives 10200, so that group is rolled back.
            if (enforceStoredBytes && result.addedEntry()) {
                int projectedBytes = addStoredBytes(
                        storedBytes,
                        data.estimateEntryBytes(group.prototype, orb.level().registryAccess())
                );
                if (projectedBytes > maxStoredBytes) {
                    data.removeStack(orbId, group.prototype, result.accepted());
                    failedItems++;
                    continue;
                }
                storedBytes = projectedBytes;
            }
            absorbedTotal = MatterOrbMath.saturatedAdd(absorbedTotal, result.accepted());
        }

        // Nothing accepted means no activity, display or log update at all.
        if (absorbedTotal <= 0L) {
            return 0;
        }

        markActive(orb);
        refreshOrbEntity(orb);
        long storedCount = data.getStoredCount(orbId);
        updateEmptyState(orb, storedCount);
        writeDisplayData(orb.getItem(), storedCount, orbId);
        orb.setItem(orb.getItem());
        debugAbsorbSuccess(orb, absorbedTotal, groups.size(), storedCount, failedItems);
        return absorbedTotal;
    }

    /**
     * Runs in two passes over the same collection: the first groups candidates and inserts each
     * group into the saved data, the second walks the entities again in the same order with the
     * same filters and takes the accepted amounts from them. The return value counts entities
     * changed, not items.
     */
    private static int absorbAll(
            ItemEntity orb,
            Collection<ItemEntity> looseItems,
            boolean throttleSameTick,
            boolean allowPlayerDrops,
            int maxEntities
    ) {
        if (looseItems.isEmpty()) {
            return 0;
        }

        long now = orb.level().getGameTime();
        CompoundTag orbData = orb.getPersistentData();
        // The tick is recorded even when the batch later absorbs nothing; two throttled calls at
        // tick 500 therefore run only the first.
        if (throttleSameTick) {
            if (orbData.getLong(LAST_ABSORB_BATCH_TICK_KEY) == now) {
                return 0;
            }
            orbData.putLong(LAST_ABSORB_BATCH_TICK_KEY, now);
        }

        List<AbsorbGroup> groups = new ArrayList<>();
        Map<Integer, List<AbsorbGroup>> groupIndex = new HashMap<>();
        int candidateEntities = 0;
        long absorbedTotal = 0L;
        int failedItems = 0;
        boolean absorbedPlayerDrop = false;

        UUID orbId = orb.getPersistentData().getUUID(ORB_ID_KEY);
        MatterOrbSavedData data = MatterOrbSavedData.get(orb.level());
        // A non-positive cap is raised to 1 so at least one candidate can be examined.
        int maxAbsorbEntities = Math.max(1, maxEntities);
        int maxStoredStacks = maxStoredStacks(orb);
        long maxStoredItems = maxStoredItems(orb);
        int maxStoredBytes = maxStoredBytes(orb);
        boolean enforceStoredBytes = !isTemporaryMatterOrb(orb);
        int storedBytes = enforceStoredBytes
                ? data.estimateOrbBytes(orbId, orb.level().registryAccess())
                : 0;

        // Candidates are counted only after passing every filter, so the cap limits accepted
        // candidates rather than entities scanned.
        for (ItemEntity looseItem : looseItems) {
            if (candidateEntities >= maxAbsorbEntities) {
                break;
            }

            if (orb == looseItem || !canAbsorb(looseItem, allowPlayerDrops)) {
                continue;
            }
            ItemStack looseStack = looseItem.getItem();
            if (!canOrbAbsorbStack(orb, looseStack)) {
                continue;
            }

            addToAbsorbGroup(groups, groupIndex, looseStack);
            candidateEntities++;
            // Remembers whether any candidate was a player drop, to delay automatic transfer
            // below.
            absorbedPlayerDrop |= isPlayerDrop(looseItem);
        }

        if (groups.isEmpty()) {
            return 0;
        }

        // Each group's accepted amount is kept in acceptedRemaining for the second pass; groups
        // that fail keep it at zero, so their entities are left untouched.
        for (AbsorbGroup group : groups) {
            MatterOrbSavedData.InsertCountResult result = data.insertStackCount(
                    orbId,
                    group.prototype,
                    group.totalCount,
                    orb.level().registryAccess(),
                    maxStoredStacks,
                    maxStoredItems
            );

            if (result.accepted() <= 0L) {
                failedItems++;
                debugAbsorbFailure(orb, group.prototype, "it is full or incompatible");
                continue;
            }
            // Same byte-budget rule as absorbStacksImmediately: only a new entry is charged, and
            // an insert that would exceed the budget is removed again.
            if (enforceStoredBytes && result.addedEntry()) {
                int projectedBytes = addStoredBytes(
                        storedBytes,
                        data.estimateEntryBytes(group.prototype, orb.level().registryAccess())
                );
                if (projectedBytes > maxStoredBytes) {
                    data.removeStack(orbId, group.prototype, result.accepted());
                    failedItems++;
                    debugAbsorbFailure(
                            orb,
                            group.prototype,
                            "stored NBT would exceed " + maxStoredBytes + " bytes (projected " + projectedBytes + ")"
                    );
                    continue;
                }
                storedBytes = projectedBytes;
            }

            group.acceptedRemaining = result.accepted();
            absorbedTotal = MatterOrbMath.saturatedAdd(absorbedTotal, result.accepted());
        }

        if (absorbedTotal <= 0L) {
            return 0;
        }

        // delayAutomaticTransfer only ever moves the delay later, so a longer delay already in
        // place is kept.
        if (absorbedPlayerDrop) {
            delayAutomaticTransfer(orb, Config.playerDropTransferDelay());
        }

        markActive(orb);
        // The same maxAbsorbEntities and filters must be used here as in the first pass, so the
        // second pass sees exactly the same candidates in the same order.
        int absorbedEntities = applyAcceptedItems(
                orb,
                looseItems,
                allowPlayerDrops,
                maxAbsorbEntities,
                groupIndex
        );
        if (absorbedEntities <= 0) {
            return 0;
        }

        refreshOrbEntity(orb);
        long storedCount = data.getStoredCount(orbId);
        updateEmptyState(orb, storedCount);
        writeDisplayData(orb.getItem(), storedCount, orbId);
        orb.setItem(orb.getItem());
        debugAbsorbSuccess(orb, absorbedTotal, absorbedEntities, storedCount, failedItems);
        return absorbedEntities;
    }

    /**
     * Buckets groups by hash and then compares item and components exactly, so hash collisions
     * stay separate. The prototype is a one-item copy; for example stacks of 64 and 32 of the same
     * item give one group with a total of 96.
     */
    private static void addToAbsorbGroup(
            List<AbsorbGroup> groups,
            Map<Integer, List<AbsorbGroup>> groupIndex,
            ItemStack stack
    ) {
        int key = absorbGroupKey(stack);
        List<AbsorbGroup> bucket = groupIndex.computeIfAbsent(key, ignored -> new ArrayList<>());
        for (AbsorbGroup group : bucket) {
            if (ItemStack.isSameItemSameComponents(group.prototype, stack)) {
                group.totalCount = MatterOrbMath.saturatedAdd(group.totalCount, stack.getCount());
                return;
            }
        }

        // Copying the prototype keeps later changes to the loose entity's stack from altering the
        // group key.
        AbsorbGroup group = new AbsorbGroup(stack.copyWithCount(1), stack.getCount());
        groups.add(group);
        bucket.add(group);
    }

    /**
     * Takes each group's accepted amount from its entities in order. If 80 of a 96-item group were
     * accepted from entities holding 64 and 32, the first is discarded and the second is reduced
     * to 16. Every entity that gives at least one item counts toward the return value.
     */
    private static int applyAcceptedItems(
            ItemEntity orb,
            Collection<ItemEntity> looseItems,
            boolean allowPlayerDrops,
            int maxEntities,
            Map<Integer, List<AbsorbGroup>> groupIndex
    ) {
        int candidateEntities = 0;
        int absorbedEntities = 0;

        for (ItemEntity looseItem : looseItems) {
            if (candidateEntities >= maxEntities) {
                break;
            }

            if (orb == looseItem || !canAbsorb(looseItem, allowPlayerDrops)) {
                continue;
            }
            ItemStack looseStack = looseItem.getItem();
            if (!canOrbAbsorbStack(orb, looseStack)) {
                continue;
            }

            candidateEntities++;
            AbsorbGroup group = findAbsorbGroup(groupIndex, looseStack);
            if (group == null || group.acceptedRemaining <= 0L) {
                continue;
            }

            // The cast cannot overflow, because the minimum is bounded by the stack's int count.
            int accepted = (int) Math.min(group.acceptedRemaining, looseStack.getCount());
            if (accepted <= 0) {
                continue;
            }

            group.acceptedRemaining -= accepted;
            absorbedEntities++;

            // A fully taken entity is discarded; a partly taken one gets a new, smaller stack
            // rather than being shrunk in place.
            if (accepted >= looseStack.getCount()) {
                looseItem.discard();
            } else {
                looseItem.setItem(looseStack.copyWithCount(looseStack.getCount() - accepted));
            }
        }

        return absorbedEntities;
    }

    private static AbsorbGroup findAbsorbGroup(
            Map<Integer, List<AbsorbGroup>> groupIndex,
            ItemStack stack
    ) {
        List<AbsorbGroup> bucket = groupIndex.get(absorbGroupKey(stack));
        if (bucket == null) {
            return null;
        }

        for (AbsorbGroup group : bucket) {
            if (ItemStack.isSameItemSameComponents(group.prototype, stack)) {
                return group;
            }
        }

        return null;
    }

    /**
     * Equal item and component pairs give equal hashes, which is what lets the bucket lookup find
     * a group for an equal stack.
     */
    private static int absorbGroupKey(ItemStack stack) {
        return ItemStack.hashItemAndComponents(stack);
    }

    /**
     * Moves contents from one permanent orb into another, limited by the target's entry, item and
     * byte limits. The source is removed once it is empty and otherwise left with what did not
     * fit. Returns the number of items moved.
     */
    static long mergeInto(ItemEntity targetOrb, ItemEntity sourceOrb) {
        if (
                targetOrb == sourceOrb
                        || !targetOrb.isAlive()
                        || !sourceOrb.isAlive()
                        || !isMatterOrb(targetOrb)
                        || !isMatterOrb(sourceOrb)
                        || isTemporaryMatterOrb(targetOrb)
                        || isTemporaryMatterOrb(sourceOrb)
                        || isTemporaryMatterOrb(targetOrb) != isTemporaryMatterOrb(sourceOrb)
        ) {
            return 0L;
        }
        // Both orbs need ids before their saved contents can be addressed.
        ensureEntityStorage(targetOrb);
        ensureEntityStorage(sourceOrb);

        UUID targetOrbId = targetOrb.getPersistentData().getUUID(ORB_ID_KEY);
        UUID sourceOrbId = sourceOrb.getPersistentData().getUUID(ORB_ID_KEY);
        MatterOrbSavedData data = MatterOrbSavedData.get(targetOrb.level());
        long moved = data.transferContents(
                targetOrbId,
                sourceOrbId,
                targetOrb.level().registryAccess(),
                maxStoredStacks(targetOrb),
                maxStoredItems(targetOrb),
                maxStoredBytes(targetOrb)
        );

        if (moved <= 0L) {
            return 0L;
        }

        // Copying the later of the two delays means merging cannot release items sooner than the
        // source orb would have.
        carryAutomaticTransferDelay(targetOrb, sourceOrb);
        markActive(targetOrb);
        markActive(sourceOrb);
        refreshOrbEntity(targetOrb);
        updateEmptyState(targetOrb, data.getStoredCount(targetOrbId));
        writeDisplayData(targetOrb.getItem(), data.getStoredCount(targetOrbId), targetOrbId);
        targetOrb.setItem(targetOrb.getItem());

        // An emptied source releases its storage, which schedules removal of its saved entry, and
        // is discarded; otherwise its display is brought up to date.
        if (data.getStoredCount(sourceOrbId) <= 0L) {
            removeEntityStorage(sourceOrb);
            sourceOrb.discard();
        } else {
            refreshOrbEntity(sourceOrb);
            updateEmptyState(sourceOrb, data.getStoredCount(sourceOrbId));
            writeDisplayData(sourceOrb.getItem(), data.getStoredCount(sourceOrbId), sourceOrbId);
            sourceOrb.setItem(sourceOrb.getItem());
        }

        debugMergeSuccess(targetOrb, moved, data.getStoredCount(targetOrbId));
        return moved;
    }

    /**
     * Logs at most once per 100 ticks per orb; a failure inside the window is dropped entirely
     * rather than accumulated.
     */
    private static void debugAbsorbFailure(ItemEntity orb, ItemStack looseStack, String reason) {
        long now = orb.level().getGameTime();
        Long last = LAST_FAILED_ABSORB_LOGS.get(orb.getUUID());
        if (last != null && now - last < FAILED_ABSORB_LOG_INTERVAL_TICKS) {
            return;
        }

        LAST_FAILED_ABSORB_LOGS.put(orb.getUUID(), now);
        MatterOrb.debug("Orb {} could not absorb {} x{} because {}.",
                orb.getUUID(),
                looseStack.getHoverName().getString(),
                looseStack.getCount(),
                reason);
    }

    /**
     * Accumulates totals per orb and logs them when 100 ticks have passed since the last log, when
     * this batch alone reached 100,000 items, or when the orb is empty; the reported span is at
     * least 1 tick.
     */
    private static void debugAbsorbSuccess(
            ItemEntity orb,
            long absorbedItems,
            int absorbedEntities,
            long storedCount,
            int failedItems
    ) {
        if (!Config.DEBUG.get()) {
            return;
        }

        long now = orb.level().getGameTime();
        UUID orbId = orb.getUUID();
        SuccessLogStats stats = ABSORB_SUCCESS_LOGS.computeIfAbsent(orbId, ignored -> new SuccessLogStats(now));
        stats.items = MatterOrbMath.saturatedAdd(stats.items, absorbedItems);
        stats.entities += absorbedEntities;
        stats.failed += failedItems;

        boolean largeBatch = absorbedItems >= LARGE_SUCCESS_LOG_ITEMS;
        if (!largeBatch && now - stats.lastLoggedTick < SUCCESS_LOG_INTERVAL_TICKS && storedCount > 0L) {
            return;
        }

        MatterOrb.debug(
                "Orb {} absorbed {} item(s) from {} entity/entities over the last {} ticks. Stored items: {}. Failed candidates: {}.",
                orbId,
                stats.items,
                stats.entities,
                Math.max(1L, now - stats.lastLoggedTick),
                storedCount,
                stats.failed
        );
        stats.reset(now);
    }

    /**
     * Same accumulation as absorb logging, counting one merge per call toward the number of source
     * orbs.
     */
    private static void debugMergeSuccess(ItemEntity targetOrb, long movedItems, long storedCount) {
        if (!Config.DEBUG.get()) {
            return;
        }

        long now = targetOrb.level().getGameTime();
        SuccessLogStats stats = MERGE_SUCCESS_LOGS.computeIfAbsent(targetOrb.getUUID(), ignored -> new SuccessLogStats(now));
        stats.items = MatterOrbMath.saturatedAdd(stats.items, movedItems);
        stats.entities++;
        if (now - stats.lastLoggedTick < SUCCESS_LOG_INTERVAL_TICKS && storedCount > 0L) {
            return;
        }

        MatterOrb.debug(
                "Matter Orb {} merged {} item(s) from {} Matter Orb(s) over the last {} ticks. Stored items: {}.",
                targetOrb.getUUID(),
                stats.items,
                stats.entities,
                Math.max(1L, now - stats.lastLoggedTick),
                storedCount
        );
        stats.reset(now);
    }

    /**
     * Offers entries from a snapshot read once, each capped by the remaining budget. With maxItems
     * 100 and entries of 70 and 50, the first is offered 70 and the second 30. Only the amount the
     * inventory took is removed from storage, and the scan stops at the first entry that was
     * refused entirely.
     */
    static int transferToPlayer(ItemEntity orb, Player player, int maxItems) {
        ensureEntityStorage(orb);

        UUID orbId = orb.getPersistentData().getUUID(ORB_ID_KEY);
        MatterOrbSavedData data = MatterOrbSavedData.get(orb.level());
        List<MatterOrbSavedData.StoredStack> contents = data.readStoredStacks(orbId);
        int moved = 0;

        for (MatterOrbSavedData.StoredStack stored : contents) {
            // Once the budget is used up, later entries are skipped rather than breaking out of
            // the loop.
            if (moved >= maxItems || stored.stack().isEmpty() || stored.count() <= 0L) {
                continue;
            }

            // maxItems - moved is an int, so the narrowing cast cannot overflow.
            int amount = (int) Math.min(stored.count(), maxItems - moved);
            ItemStack offered = stored.stack().copyWithCount(amount);
            int offeredCount = offered.getCount();
            // insertIntoPlayerInventory shrinks offered to what was left over, so the difference
            // from offeredCount is the accepted amount.
            insertIntoPlayerInventory(player, offered);

            int accepted = offeredCount - offered.getCount();
            if (accepted > 0) {
                data.removeStack(orbId, stored.stack(), accepted);
            }
            moved += accepted;

            if (accepted == 0) {
                break;
            }
        }

        if (moved > 0) {
            markActive(orb);
            MatterOrbInventorySync.broadcast(player);
            refreshOrbEntity(orb);
            long storedCount = data.getStoredCount(orbId);
            updateEmptyState(orb, storedCount);
            writeDisplayData(orb.getItem(), storedCount, orbId);
            orb.setItem(orb.getItem());
            debugTransferSuccess(orb, moved, storedCount, "player");
        }

        return moved;
    }

    /**
     * Current per-tick output limit toward players, based on the configured transfer rate.
     */
    static int playerTransferLimit(ItemEntity orb) {
        return adaptiveTransferLimit(orb, PLAYER_OUTPUT_LIMIT_KEY, Config.transferItemsPerTick());
    }

    /**
     * Feeds the outcome of a player transfer into the adaptive limit for the next tick.
     */
    static void recordPlayerTransfer(ItemEntity orb, int requested, int moved) {
        recordAdaptiveTransfer(
                orb,
                PLAYER_OUTPUT_LIMIT_KEY,
                Config.transferItemsPerTick(),
                requested,
                moved
        );
    }

    /**
     * Same loop as transferToPlayer, but inserts across the handler's slots with
     * ItemHandlerHelper, really inserting rather than simulating, and measures acceptance from the
     * returned remainder.
     */
    static int transferToContainer(ItemEntity orb, IItemHandler container, int maxItems) {
        ensureEntityStorage(orb);

        UUID orbId = orb.getPersistentData().getUUID(ORB_ID_KEY);
        MatterOrbSavedData data = MatterOrbSavedData.get(orb.level());
        List<MatterOrbSavedData.StoredStack> contents = data.readStoredStacks(orbId);
        int moved = 0;

        for (MatterOrbSavedData.StoredStack stored : contents) {
            if (moved >= maxItems || stored.stack().isEmpty() || stored.count() <= 0L) {
                continue;
            }

            int amount = (int) Math.min(stored.count(), maxItems - moved);
            ItemStack offered = stored.stack().copyWithCount(amount);
            int offeredCount = offered.getCount();
            ItemStack remainder = ItemHandlerHelper.insertItem(container, offered, false);
            int accepted = offeredCount - remainder.getCount();
            if (accepted > 0) {
                data.removeStack(orbId, stored.stack(), accepted);
            }
            moved += accepted;

            if (accepted == 0) {
                break;
            }
        }

        if (moved > 0) {
            markActive(orb);
            refreshOrbEntity(orb);
            long storedCount = data.getStoredCount(orbId);
            updateEmptyState(orb, storedCount);
            writeDisplayData(orb.getItem(), storedCount, orbId);
            orb.setItem(orb.getItem());
            debugTransferSuccess(orb, moved, storedCount, "container");
        }

        return moved;
    }

    /**
     * Current per-tick output limit toward containers, based on the configured export rate.
     */
    static int containerTransferLimit(ItemEntity orb) {
        return adaptiveTransferLimit(orb, CONTAINER_OUTPUT_LIMIT_KEY, Config.containerExportItemsPerTick());
    }

    static void recordContainerTransfer(ItemEntity orb, int requested, int moved) {
        recordAdaptiveTransfer(
                orb,
                CONTAINER_OUTPUT_LIMIT_KEY,
                Config.containerExportItemsPerTick(),
                requested,
                moved
        );
    }

    static boolean allowsPlayerAutomaticTransfer(ItemEntity orb) {
        return !disablesAutomaticTransfer(orb);
    }

    /**
     * Returns the stored limit clamped between the base and the cap. A missing key reads as 0 and
     * gives the base; with base 64 and cap 1024, a stored 256 gives 256 and a stored 4096 gives
     * 1024. When adaptive output is off, the key is cleared and the base applies.
     */
    private static int adaptiveTransferLimit(ItemEntity orb, String key, int baseLimit) {
        int base = Math.max(1, baseLimit);
        if (!Config.adaptiveOutput()) {
            orb.getPersistentData().remove(key);
            return base;
        }

        int cap = Math.max(base, Config.maxAdaptiveOutputItemsPerTick());
        int current = orb.getPersistentData().getInt(key);
        if (current < base) {
            return base;
        }

        return Math.min(current, cap);
    }

    /**
     * Grows the limit only when the whole request moved and the orb still holds items; any
     * shortfall, an empty orb or a disabled setting drops back to the base by removing the key.
     * With base 64, cap 1024 and a factor of 4, a full 64 gives 256, and a full 256 reaches 1024/4
     * = 256 and jumps straight to 1024.
     */
    private static void recordAdaptiveTransfer(
            ItemEntity orb,
            String key,
            int baseLimit,
            int requested,
            int moved
    ) {
        CompoundTag data = orb.getPersistentData();
        int base = Math.max(1, baseLimit);
        if (!Config.adaptiveOutput() || requested <= 0 || moved <= 0) {
            data.remove(key);
            return;
        }

        int cap = Math.max(base, Config.maxAdaptiveOutputItemsPerTick());
        if (moved >= requested && getStoredCount(orb) > 0L) {
            // The growth factor is at least 2, so a full transfer always grows the limit until it
            // reaches the cap.
            int growthFactor = Math.max(2, Config.adaptiveOutputGrowthFactor());
            int next = requested >= cap / growthFactor ? cap : Math.min(cap, requested * growthFactor);
            // A result that does not exceed the base is not stored, keeping "no key" as the base
            // state.
            if (next > base) {
                data.putInt(key, next);
            } else {
                data.remove(key);
            }
            return;
        }

        data.remove(key);
    }

    /**
     * Counts export calls per orb as operations and logs the totals with the target label once the
     * interval passes or the orb is empty.
     */
    private static void debugTransferSuccess(
            ItemEntity orb,
            long movedItems,
            long storedCount,
            String target
    ) {
        if (!Config.DEBUG.get()) {
            return;
        }

        long now = orb.level().getGameTime();
        UUID orbId = orb.getUUID();
        SuccessLogStats stats = TRANSFER_SUCCESS_LOGS.computeIfAbsent(orbId, ignored -> new SuccessLogStats(now));
        stats.items = MatterOrbMath.saturatedAdd(stats.items, movedItems);
        stats.entities++;

        if (now - stats.lastLoggedTick < SUCCESS_LOG_INTERVAL_TICKS && storedCount > 0L) {
            return;
        }

        MatterOrb.debug(
                "Orb {} exported {} item(s) through {} in {} operation(s) over the last {} ticks. Stored items remaining: {}.",
                orbId,
                stats.items,
                target,
                stats.entities,
                Math.max(1L, now - stats.lastLoggedTick),
                storedCount
        );
        stats.reset(now);
    }

    /**
     * Spills every entry as item entities at the orb's position, split into stacks no larger than
     * the item's maximum; 150 items with a maximum of 64 become stacks of 64, 64 and 22. Each drop
     * gets a 10-tick pickup delay and the disassembled mark, then the orb's storage is released
     * and the entity discarded. Returns the stored count read before spilling.
     */
    static long disassembleIntoWorld(ItemEntity orb) {
        ensureEntityStorage(orb);

        UUID orbId = orb.getPersistentData().getUUID(ORB_ID_KEY);
        MatterOrbSavedData data = MatterOrbSavedData.get(orb.level());
        List<MatterOrbSavedData.StoredStack> contents = data.readStoredStacks(orbId);
        long total = data.getStoredCount(orbId);

        for (MatterOrbSavedData.StoredStack stored : contents) {
            long remaining = stored.count();
            while (remaining > 0L) {
                // The maximum stack size is forced to at least 1 so the loop always makes
                // progress.
                int maxStackSize = Math.max(1, stored.stack().getMaxStackSize());
                int moved = (int) Math.min(maxStackSize, remaining);
                ItemStack dropped = stored.stack().copyWithCount(moved);
                remaining -= moved;

                ItemEntity itemEntity = new ItemEntity(orb.level(), orb.getX(), orb.getY(), orb.getZ(), dropped);
                itemEntity.setPickUpDelay(10);
                markDisassembledDrop(itemEntity, orb.level().getGameTime());
                orb.level().addFreshEntity(itemEntity);
            }
        }

        removeEntityStorage(orb);
        orb.discard();
        return total;
    }

    /**
     * Excludes player drops; use canAbsorbPlayerDrop to include them.
     */
    static boolean canAbsorb(ItemEntity entity) {
        return canAbsorb(entity, false);
    }

    /**
     * Player drops are allowed, but death drops only when the config enables capturing them.
     */
    static boolean canAbsorbPlayerDrop(ItemEntity entity) {
        return canAbsorb(entity, true)
                && (!isPlayerDeathDrop(entity) || Config.capturePlayerDeathDrops());
    }

    /**
     * Rejects dead entities, empty stacks, other orbs, recent disassembly spills and, unless
     * allowed, player drops.
     */
    private static boolean canAbsorb(ItemEntity entity, boolean allowPlayerDrops) {
        ItemStack stack = entity.getItem();
        return entity.isAlive()
                && !stack.isEmpty()
                && !isMatterOrb(stack)
                && !isDisassembledDrop(entity)
                && (allowPlayerDrops || !isPlayerDrop(entity));
    }

    static boolean markPlayerDrop(ItemEntity entity) {
        return markPlayerDrop(entity, false);
    }

    /**
     * Returns true only the first time an entity is marked. The intentional flag is written before
     * that check, so it is recorded even on an entity that was already marked.
     */
    static boolean markPlayerDrop(ItemEntity entity, boolean intentional) {
        CompoundTag data = entity.getPersistentData();
        boolean marked = data.getBoolean(PLAYER_DROP_KEY);
        if (intentional) {
            data.putBoolean(INTENTIONAL_PLAYER_DROP_KEY, true);
        }
        if (marked) {
            return false;
        }

        data.putBoolean(PLAYER_DROP_KEY, true);
        return true;
    }

    /**
     * Marks the entity as both a player drop and a death drop.
     */
    static void markPlayerDeathDrop(ItemEntity entity) {
        markPlayerDrop(entity);
        entity.getPersistentData().putBoolean(PLAYER_DEATH_DROP_KEY, true);
    }

    static boolean isPlayerDrop(ItemEntity entity) {
        return entity.getPersistentData().getBoolean(PLAYER_DROP_KEY);
    }

    static boolean isPlayerDeathDrop(ItemEntity entity) {
        return entity.getPersistentData().getBoolean(PLAYER_DEATH_DROP_KEY);
    }

    static boolean isIntentionalPlayerDrop(ItemEntity entity) {
        return entity.getPersistentData().getBoolean(INTENTIONAL_PLAYER_DROP_KEY);
    }

    static void markDisassembledDrop(ItemEntity entity) {
        markDisassembledDrop(entity, entity.level().getGameTime());
    }

    /**
     * The entity stays ineligible for absorption until now plus 60 ticks.
     */
    static void markDisassembledDrop(ItemEntity entity, long now) {
        entity.getPersistentData().putLong(
                DISASSEMBLED_DROP_UNTIL_TICK_KEY,
                now + DISASSEMBLED_DROP_ABSORB_DELAY_TICKS
        );
    }

    /**
     * A value of 0 means never marked. An expired mark is removed lazily here, so later calls
     * return false without comparing ticks.
     */
    static boolean isDisassembledDrop(ItemEntity entity) {
        CompoundTag data = entity.getPersistentData();
        long untilTick = data.getLong(DISASSEMBLED_DROP_UNTIL_TICK_KEY);
        if (untilTick <= 0L) {
            return false;
        }

        if (entity.level().getGameTime() < untilTick) {
            return true;
        }

        data.remove(DISASSEMBLED_DROP_UNTIL_TICK_KEY);
        return false;
    }

    /**
     * Sets the ready tick only once, so calling it every tick does not keep pushing it back.
     */
    static void ensureExistingOrbAbsorbDelay(ItemEntity entity) {
        CompoundTag data = entity.getPersistentData();
        if (!data.contains(EXISTING_ORB_ABSORB_AFTER_TICK_KEY)) {
            data.putLong(
                    EXISTING_ORB_ABSORB_AFTER_TICK_KEY,
                    entity.level().getGameTime() + EXISTING_ORB_ABSORB_DELAY_TICKS
            );
        }
    }

    /**
     * Uses the stored ready tick when one is set; otherwise falls back to the entity's own tick
     * count, so an unmarked orb is ready after it has ticked 600 times.
     */
    static boolean isReadyForExistingOrbAbsorption(ItemEntity entity) {
        CompoundTag data = entity.getPersistentData();
        long absorbAfter = data.getLong(EXISTING_ORB_ABSORB_AFTER_TICK_KEY);
        if (absorbAfter > 0L) {
            return entity.level().getGameTime() >= absorbAfter;
        }
        return entity.tickCount >= EXISTING_ORB_ABSORB_DELAY_TICKS;
    }

    /**
     * Disabled while the shared delay tick is still in the future.
     */
    static boolean disablesAutomaticTransfer(ItemEntity orb) {
        ensureEntityStorage(orb);
        return orb.getPersistentData().getLong(MANUAL_RECOVERED_ORB_TRANSFER_AFTER_TICK_KEY)
                > orb.level().getGameTime();
    }

    /**
     * Remaining ticks of the shared delay; with the delay ending at 1040 and the time now 1000
     * this returns 40, and it never goes below 0.
     */
    static long getAutomaticTransferDelayTicks(ItemEntity orb) {
        ensureEntityStorage(orb);
        long delayedUntil = orb.getPersistentData().getLong(MANUAL_RECOVERED_ORB_TRANSFER_AFTER_TICK_KEY);
        return Math.max(0L, delayedUntil - orb.level().getGameTime());
    }

    /**
     * Only moves the delay later: with 1100 stored and the time now 1000, a request of 40 ticks
     * gives 1040 and leaves 1100 in place.
     */
    static void delayAutomaticTransfer(ItemEntity orb, int ticks) {
        if (ticks <= 0) {
            return;
        }

        CompoundTag data = orb.getPersistentData();
        long delayedUntil = orb.level().getGameTime() + ticks;
        long currentUntil = data.getLong(MANUAL_RECOVERED_ORB_TRANSFER_AFTER_TICK_KEY);
        if (delayedUntil > currentUntil) {
            data.putLong(MANUAL_RECOVERED_ORB_TRANSFER_AFTER_TICK_KEY, delayedUntil);
            MatterOrb.debug("Delayed Matter Orb {} automatic transfer for {} ticks.", orb.getUUID(), ticks);
        }
    }

    /**
     * A source with no delay leaves the target unchanged; otherwise the target keeps the later of
     * the two ticks.
     */
    private static void carryAutomaticTransferDelay(ItemEntity targetOrb, ItemEntity sourceOrb) {
        CompoundTag sourceData = sourceOrb.getPersistentData();
        long sourceUntil = sourceData.getLong(MANUAL_RECOVERED_ORB_TRANSFER_AFTER_TICK_KEY);
        if (sourceUntil <= 0L) {
            return;
        }

        CompoundTag targetData = targetOrb.getPersistentData();
        long targetUntil = targetData.getLong(MANUAL_RECOVERED_ORB_TRANSFER_AFTER_TICK_KEY);
        if (sourceUntil > targetUntil) {
            targetData.putLong(MANUAL_RECOVERED_ORB_TRANSFER_AFTER_TICK_KEY, sourceUntil);
        }
    }

    /**
     * Sets the unreachable pickup target, disables pickup and despawning, makes the entity
     * invulnerable and glowing, writes the PreventRemoteMovement flag into persistent data, and
     * then refreshes the display data from the saved data.
     */
    public static void refreshOrbEntity(ItemEntity orb) {
        ensureEntityStorage(orb);
        orb.setTarget(PROTECTED_ORB_OWNER);
        orb.setNeverPickUp();
        orb.setUnlimitedLifetime();
        orb.setInvulnerable(true);
        orb.setGlowingTag(true);
        orb.getPersistentData().putBoolean("PreventRemoteMovement", true);
        refreshDisplayData(orb);
    }

    /**
     * Starts once the orb falls below the world's minimum Y and returns true each tick while it is
     * still rising. A target Y is chosen once per column and kept in persistent data. The orb then
     * moves up at 0.1 blocks per tick with physics off so it passes through blocks. On arrival
     * physics is restored, any overshoot is snapped back to target + 0.1, motion is stopped, the
     * key is cleared and the method returns false.
     */
    public static boolean rescueFromVoid(ItemEntity orb) {
        Level level = orb.level();
        CompoundTag data = orb.getPersistentData();
        // Returns early only when no rescue is in progress and the orb is above the bottom of the
        // world; an orb already being rescued keeps going even above the minimum.
        if (!data.contains(VOID_RESCUE_TARGET_Y_KEY) && orb.getY() >= level.getMinY()) {
            return false;
        }

        if (!data.contains(VOID_RESCUE_TARGET_Y_KEY)) {
            int targetY = findVoidRescueY(level, orb.blockPosition().getX(), orb.blockPosition().getZ());
            data.putInt(VOID_RESCUE_TARGET_Y_KEY, targetY);
            MatterOrb.debug(
                    "Matter Orb {} entered the void at [{}, {}, {}]; rescuing it through blocks toward air at Y={}",
                    orb.getUUID(),
                    orb.blockPosition().getX(),
                    orb.blockPosition().getY(),
                    orb.blockPosition().getZ(),
                    targetY
            );
        }

        int targetY = data.getInt(VOID_RESCUE_TARGET_Y_KEY);
        // Resting 0.1 above the block Y keeps the orb just above the bottom of the chosen air
        // block.
        double targetEntityY = targetY + 0.1D;
        orb.setNoGravity(true);
        if (orb.getY() < targetEntityY) {
            orb.noPhysics = true;
            orb.setDeltaMovement(new Vec3(0.0D, VOID_RESCUE_SPEED, 0.0D));
            return true;
        }

        orb.noPhysics = false;
        if (orb.getY() > targetEntityY) {
            orb.setPos(orb.getX(), targetEntityY, orb.getZ());
        }
        orb.setDeltaMovement(Vec3.ZERO);
        data.remove(VOID_RESCUE_TARGET_Y_KEY);
        return false;
    }

    public static boolean isVoidRescuing(ItemEntity orb) {
        CompoundTag data = orb.getPersistentData();
        return data.contains(VOID_RESCUE_TARGET_Y_KEY)
                && orb.getY() < data.getInt(VOID_RESCUE_TARGET_Y_KEY) + 0.1D;
    }

    /**
     * Searches upward from 12 blocks above the bottom for the first air block; with a minimum of
     * -64 it starts at -52, and if -52 to -48 are solid and -47 is air the target is -47. If the
     * column has no air at all, the start height is used.
     */
    private static int findVoidRescueY(Level level, int x, int z) {
        int startY = Math.min(level.getMaxY(), level.getMinY() + VOID_RESCUE_HEIGHT_OFFSET);
        for (int y = startY; y <= level.getMaxY(); y++) {
            if (level.getBlockState(new BlockPos(x, y, z)).isAir()) {
                return y;
            }
        }

        return startY;
    }

    /**
     * An orb with no recorded activity tick is never considered inactive.
     */
    static boolean isInactiveFor(ItemEntity orb, int ticks) {
        ensureEntityStorage(orb);
        long lastActivity = orb.getPersistentData().getLong(LAST_ACTIVITY_TICK_KEY);
        return lastActivity > 0L && orb.level().getGameTime() - lastActivity >= ticks;
    }

    /**
     * Meant to be called repeatedly while expiry should not advance: each call after the first
     * shifts the activity tick forward by the time since the previous call. For example, with
     * activity at 1000, a first call at 1500 only records 1500, and a call at 1520 moves activity
     * to 1020, so the inactive time stays at 500.
     */
    static void pauseExpiry(ItemEntity orb) {
        CompoundTag data = orb.getPersistentData();
        long now = orb.level().getGameTime();
        long lastActivity = data.getLong(LAST_ACTIVITY_TICK_KEY);
        long lastPauseTick = data.getLong(EXPIRY_PAUSE_TICK_KEY);

        if (lastActivity <= 0L) {
            data.putLong(LAST_ACTIVITY_TICK_KEY, now);
        } else if (lastPauseTick > 0L && now > lastPauseTick) {
            data.putLong(LAST_ACTIVITY_TICK_KEY, lastActivity + now - lastPauseTick);
        }

        data.putLong(EXPIRY_PAUSE_TICK_KEY, now);
    }

    /**
     * Clearing the pause tick makes the next pause call start a new pause instead of also covering
     * the unpaused gap.
     */
    static void resumeExpiry(ItemEntity orb) {
        orb.getPersistentData().remove(EXPIRY_PAUSE_TICK_KEY);
    }

    /**
     * A non-empty orb clears its empty marker and is kept. The first time it is seen empty, the
     * current tick is recorded and the orb is discarded only when the grace period is not
     * positive. With a 200-tick grace and empty since 1000, it is kept at 1150 and discarded from
     * 1200.
     */
    static boolean shouldDiscardEmpty(ItemEntity orb, int graceTicks) {
        ensureEntityStorage(orb);

        long storedCount = getStoredCount(orb);
        if (storedCount > 0L) {
            updateEmptyState(orb, storedCount);
            return false;
        }

        CompoundTag data = orb.getPersistentData();
        long now = orb.level().getGameTime();
        long emptySince = data.getLong(EMPTY_SINCE_TICK_KEY);
        if (emptySince <= 0L) {
            data.putLong(EMPTY_SINCE_TICK_KEY, now);
            return graceTicks <= 0;
        }

        return graceTicks <= 0 || now - emptySince >= graceTicks;
    }

    /**
     * Temporary orbs use their own fixed expiry tick whatever expiryTicks is. Permanent orbs get 0
     * when expiry is not positive, and the full period when no activity tick is recorded. For
     * example, 6000 ticks with activity at 1000 and the time now 2500 gives 4500.
     */
    static long getTicksUntilExpiry(ItemEntity orb, int expiryTicks) {
        if (isTemporaryMatterOrb(orb)) {
            return getTemporaryTicksUntilExpiry(orb);
        }
        if (expiryTicks <= 0) {
            return 0L;
        }

        ensureEntityStorage(orb);
        long lastActivity = orb.getPersistentData().getLong(LAST_ACTIVITY_TICK_KEY);
        if (lastActivity <= 0L) {
            return expiryTicks;
        }

        long inactiveTicks = Math.max(0L, orb.level().getGameTime() - lastActivity);
        return Math.max(0L, expiryTicks - inactiveTicks);
    }

    static boolean isTemporaryExpired(ItemEntity orb) {
        return isTemporaryMatterOrb(orb) && getTemporaryTicksUntilExpiry(orb) <= 0L;
    }

    /**
     * Assigns the expiry tick lazily if it is still missing, so the countdown starts from the
     * first call here.
     */
    private static long getTemporaryTicksUntilExpiry(ItemEntity orb) {
        ensureEntityStorage(orb);
        long expiresAt = orb.getPersistentData().getLong(TEMPORARY_EXPIRES_AT_TICK_KEY);
        if (expiresAt <= 0L) {
            expiresAt = orb.level().getGameTime() + TEMPORARY_ORB_EXPIRY_TICKS;
            orb.getPersistentData().putLong(TEMPORARY_EXPIRES_AT_TICK_KEY, expiresAt);
        }
        return Math.max(0L, expiresAt - orb.level().getGameTime());
    }

    /**
     * Detaches the entity from its saved contents: it leaves any scoreboard team, the saved entry
     * is scheduled for removal 40 ticks later unless another living orb entity still holds the
     * same id, and the id, inline contents and per-orb timers and limits are removed. Finally the
     * two-argument writeDisplayData strips the id from the stack so it cannot reconnect.
     */
    static void removeEntityStorage(ItemEntity orb) {
        CompoundTag data = orb.getPersistentData();
        orb.level().getScoreboard().removePlayerFromTeam(orb.getScoreboardName());
        if (data.hasUUID(ORB_ID_KEY)) {
            UUID orbId = data.getUUID(ORB_ID_KEY);
            if (hasOtherEntityWithOrbId(orb, orbId)) {
                MatterOrb.debug(
                        "Kept Matter Orb storage {} while removing entity {} because another Matter Orb still references it.",
                        orbId,
                        orb.getUUID()
                );
            } else {
                MatterOrbSavedData.get(orb.level()).scheduleRemoveOrb(orbId, orb.level().getGameTime() + 40L);
            }
            data.remove(ORB_ID_KEY);
        }
        data.remove(STORAGE_KEY);
        data.remove(EMPTY_SINCE_TICK_KEY);
        data.remove(PLAYER_OUTPUT_LIMIT_KEY);
        data.remove(CONTAINER_OUTPUT_LIMIT_KEY);
        data.remove(EXPIRY_PAUSE_TICK_KEY);
        data.remove(TEMPORARY_EXPIRES_AT_TICK_KEY);
        writeDisplayData(orb.getItem(), 0L);
    }

    /**
     * Existing id: guarantees the activity and temporary-expiry ticks, migrates inline contents or
     * makes sure the saved entry exists, and refreshes the display id and count. No id: adopts the
     * stack's id or a new random one, restores a carried delay, and loads contents from the debug
     * cache, the stack's Contents list or the entity's inline compound, checked in that order.
     */
    private static void ensureEntityStorage(ItemEntity orb) {
        CompoundTag data = orb.getPersistentData();
        if (data.hasUUID(ORB_ID_KEY)) {
            ensureActivityTick(orb);
            ensureTemporaryExpiryTick(orb);
            if (data.contains(STORAGE_KEY, TAG_COMPOUND)) {
                List<ItemStack> legacyContents = readContents(data.getCompound(STORAGE_KEY), orb.level().registryAccess());
                MatterOrbSavedData.get(orb.level()).writeContents(
                        data.getUUID(ORB_ID_KEY),
                        legacyContents,
                        orb.level().registryAccess()
                );
                data.remove(STORAGE_KEY);
                MatterOrb.debug("Migrated legacy Matter Orb {} inline contents to saved data. Stored items: {}.",
                        orb.getUUID(),
                        MatterOrbMath.countStacks(legacyContents));
            } else {
                MatterOrbSavedData.get(orb.level()).ensureOrb(data.getUUID(ORB_ID_KEY));
            }
            UUID orbId = data.getUUID(ORB_ID_KEY);
            writeDisplayData(
                    orb.getItem(),
                    MatterOrbSavedData.get(orb.level()).getStoredCount(orbId),
                    orbId
            );
            return;
        }

        ItemStack stack = orb.getItem();
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag stackTag = customData.copyTag();
        // Reusing the stack's id is what lets an orb that was carried as an item find its saved
        // contents again.
        UUID orbId = stackTag.hasUUID(ORB_ID_KEY) ? stackTag.getUUID(ORB_ID_KEY) : UUID.randomUUID();
        data.putUUID(ORB_ID_KEY, orbId);
        data.putLong(LAST_ACTIVITY_TICK_KEY, orb.level().getGameTime());
        restoreCarriedTransferDelay(orb, stack, stackTag);
        ensureTemporaryExpiryTick(orb);
        List<ItemStack> contents = List.of();
        // Restoring from the debug cache also delays automatic transfer for 40 ticks after the orb
        // reappears.
        if (stackTag.hasUUID(DEBUG_ORB_ID_KEY)) {
            UUID id = stackTag.getUUID(DEBUG_ORB_ID_KEY);
            contents = copyContents(DEBUG_PICKED_ORBS.remove(id));
            data.putBoolean(MANUAL_RECOVERED_ORB_KEY, true);
            data.putLong(
                    MANUAL_RECOVERED_ORB_TRANSFER_AFTER_TICK_KEY,
                    orb.level().getGameTime() + MANUAL_RECOVERED_ORB_TRANSFER_DELAY_TICKS
            );
            MatterOrb.debug("Restored manually recovered Matter Orb {} from debug cache. Stored items: {}. Automatic transfer delayed for {} ticks.",
                    orb.getUUID(),
                    MatterOrbMath.countStacks(contents),
                    MANUAL_RECOVERED_ORB_TRANSFER_DELAY_TICKS);
        } else if (stackTag.contains(CONTENTS_KEY, TAG_LIST)) {
            contents = readContents(stackTag, orb.level().registryAccess());
            MatterOrb.debug("Migrated Matter Orb {} contents from ItemStack NBT to saved data. Stored items: {}.",
                    orb.getUUID(),
                    MatterOrbMath.countStacks(contents));
        } else if (data.contains(STORAGE_KEY, TAG_COMPOUND)) {
            contents = readContents(data.getCompound(STORAGE_KEY), orb.level().registryAccess());
            data.remove(STORAGE_KEY);
            MatterOrb.debug("Migrated Matter Orb {} contents from entity NBT to saved data. Stored items: {}.",
                    orb.getUUID(),
                    MatterOrbMath.countStacks(contents));
        }

        // When the stack carried an id and nothing was migrated, the saved contents under that id
        // are kept; calling writeContents with an empty list here would wipe them.
        if (contents.isEmpty() && stackTag.hasUUID(ORB_ID_KEY)) {
            MatterOrbSavedData.get(orb.level()).ensureOrb(orbId);
            long storedCount = MatterOrbSavedData.get(orb.level()).getStoredCount(orbId);
            updateEmptyState(orb, storedCount);
            writeDisplayData(orb.getItem(), storedCount, orbId);
            orb.setItem(orb.getItem());
            return;
        }

        // writeContents calls ensureEntityStorage again, but the id is already stored, so that
        // call takes the existing-id branch.
        writeContents(orb, contents);
    }

    /**
     * Scans every entity in the server level for another living orb with the same id; on a
     * non-server level it always returns false.
     */
    private static boolean hasOtherEntityWithOrbId(ItemEntity orb, UUID orbId) {
        if (!(orb.level() instanceof ServerLevel serverLevel)) {
            return false;
        }

        for (Entity entity : serverLevel.getAllEntities()) {
            if (
                    entity instanceof ItemEntity candidate
                            && candidate != orb
                            && candidate.isAlive()
                            && isMatterOrb(candidate)
                            && orbId.equals(candidate.getPersistentData().getUUID(ORB_ID_KEY))
            ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Consumes the carried relative delay: the key is removed from the stack so it is applied only
     * once, and a delay of 40 read at tick 1000 becomes an absolute 1040.
     */
    private static void restoreCarriedTransferDelay(ItemEntity orb, ItemStack stack, CompoundTag stackTag) {
        long delayTicks = stackTag.getLong(AUTO_TRANSFER_DELAY_TICKS_KEY);
        if (delayTicks <= 0L) {
            return;
        }

        stackTag.remove(AUTO_TRANSFER_DELAY_TICKS_KEY);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(stackTag));
        orb.getPersistentData().putLong(
                MANUAL_RECOVERED_ORB_TRANSFER_AFTER_TICK_KEY,
                orb.level().getGameTime() + delayTicks
        );
        MatterOrb.debug("Restored Matter Orb {} automatic-transfer delay from carried stack: {} ticks.",
                orb.getUUID(),
                delayTicks);
    }

    /**
     * Also clears the pause tick, so a later pauseExpiry call does not shift the new activity tick
     * by an old pause.
     */
    private static void markActive(ItemEntity orb) {
        CompoundTag data = orb.getPersistentData();
        data.putLong(LAST_ACTIVITY_TICK_KEY, orb.level().getGameTime());
        data.remove(EXPIRY_PAUSE_TICK_KEY);
    }

    /**
     * Only the first empty tick is recorded, so repeated calls while empty do not restart the
     * grace period.
     */
    private static void updateEmptyState(ItemEntity orb, long storedCount) {
        CompoundTag data = orb.getPersistentData();
        if (storedCount > 0L) {
            data.remove(EMPTY_SINCE_TICK_KEY);
        } else if (!data.contains(EMPTY_SINCE_TICK_KEY)) {
            data.putLong(EMPTY_SINCE_TICK_KEY, orb.level().getGameTime());
        }
    }

    private static void ensureActivityTick(ItemEntity orb) {
        CompoundTag data = orb.getPersistentData();
        if (!data.contains(LAST_ACTIVITY_TICK_KEY)) {
            data.putLong(LAST_ACTIVITY_TICK_KEY, orb.level().getGameTime());
        }
    }

    private static void ensureTemporaryExpiryTick(ItemEntity orb) {
        if (isTemporaryMatterOrb(orb) && !orb.getPersistentData().contains(TEMPORARY_EXPIRES_AT_TICK_KEY)) {
            orb.getPersistentData().putLong(
                    TEMPORARY_EXPIRES_AT_TICK_KEY,
                    orb.level().getGameTime() + TEMPORARY_ORB_EXPIRY_TICKS
            );
        }
    }

    /**
     * Used for orbs without storage: removes the id, entry count and expiry, sets the given count,
     * and drops the preview when the count is zero or less.
     */
    private static void writeDisplayData(ItemStack orbStack, long storedCount) {
        CustomData customData = orbStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        stripInlineStorageData(tag);
        tag.remove(ORB_ID_KEY);
        tag.putLong(STORED_COUNT_KEY, storedCount);
        tag.remove(ENTRY_COUNT_KEY);
        tag.remove(EXPIRY_AT_TICK_KEY);
        if (storedCount <= 0L) {
            tag.remove(PREVIEW_KEY);
        }
        orbStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Updates only the id and count, leaving any entry count, expiry and preview already on the
     * stack untouched.
     */
    private static void writeDisplayData(ItemStack orbStack, long storedCount, UUID orbId) {
        CustomData customData = orbStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        stripInlineStorageData(tag);
        tag.putUUID(ORB_ID_KEY, orbId);
        tag.putLong(STORED_COUNT_KEY, storedCount);
        orbStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Like the id-and-count overload, but also writes the entry count, or removes it when the
     * count is zero or less.
     */
    private static void writeDisplayData(ItemStack orbStack, long storedCount, int entryCount, UUID orbId) {
        CustomData customData = orbStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        stripInlineStorageData(tag);
        tag.putUUID(ORB_ID_KEY, orbId);
        tag.putLong(STORED_COUNT_KEY, storedCount);
        if (entryCount > 0) {
            tag.putInt(ENTRY_COUNT_KEY, entryCount);
        } else {
            tag.remove(ENTRY_COUNT_KEY);
        }
        orbStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Calls setItem only when the stack's custom data actually changed.
     */
    private static void refreshDisplayData(ItemEntity orb) {
        CompoundTag data = orb.getPersistentData();
        if (!data.hasUUID(ORB_ID_KEY)) {
            return;
        }

        UUID orbId = data.getUUID(ORB_ID_KEY);
        MatterOrbSavedData savedData = MatterOrbSavedData.get(orb.level());
        long storedCount = savedData.getStoredCount(orbId);
        int entryCount = savedData.getEntryCount(orbId);
        if (writeDisplayData(orb.getItem(), storedCount, entryCount, orbId, getDisplayExpiryAtTick(orb, storedCount))) {
            orb.setItem(orb.getItem());
        }
    }

    /**
     * Returns whether the rebuilt tag differs from the original, by comparing it with a fresh copy
     * of the stack's current custom data.
     */
    private static boolean writeDisplayData(
            ItemStack orbStack,
            long storedCount,
            int entryCount,
            UUID orbId,
            long expiryAtTick
    ) {
        CustomData customData = orbStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        stripInlineStorageData(tag);
        tag.putUUID(ORB_ID_KEY, orbId);
        tag.putLong(STORED_COUNT_KEY, storedCount);
        if (entryCount > 0) {
            tag.putInt(ENTRY_COUNT_KEY, entryCount);
        } else {
            tag.remove(ENTRY_COUNT_KEY);
        }
        if (expiryAtTick > 0L) {
            tag.putLong(EXPIRY_AT_TICK_KEY, expiryAtTick);
        } else {
            tag.remove(EXPIRY_AT_TICK_KEY);
        }

        if (!tag.equals(customData.copyTag())) {
            orbStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            return true;
        }
        return false;
    }

    private static void stripInlineStorageData(CompoundTag tag) {
        tag.remove(CONTENTS_KEY);
        tag.remove(DEBUG_ORB_ID_KEY);
    }

    /**
     * Temporary orbs show their fixed expiry tick and permanent orbs show last activity plus the
     * configured period, for example 1000 + 6000 = 7000. Empty orbs, a non-positive period and a
     * missing activity tick all give 0, which removes the display key.
     */
    private static long getDisplayExpiryAtTick(ItemEntity orb, long storedCount) {
        if (isTemporaryMatterOrb(orb)) {
            long expiresAt = orb.getPersistentData().getLong(TEMPORARY_EXPIRES_AT_TICK_KEY);
            return storedCount <= 0L ? 0L : expiresAt;
        }

        int expiryTicks = Config.ORB_EXPIRY_TICKS.get();
        if (expiryTicks <= 0 || storedCount <= 0L) {
            return 0L;
        }

        long lastActivity = orb.getPersistentData().getLong(LAST_ACTIVITY_TICK_KEY);
        return lastActivity <= 0L ? 0L : lastActivity + expiryTicks;
    }

    /**
     * Temporary orbs take only items with a maximum stack size of 1 and permanent orbs take only
     * stackable items, so a sword can only go into a temporary orb and stone only into a permanent
     * one.
     */
    static boolean canOrbAbsorbStack(ItemEntity orb, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        boolean unstackable = isUnstackableForTemporaryOrb(stack);
        return isTemporaryMatterOrb(orb) == unstackable;
    }

    static boolean isUnstackableForTemporaryOrb(ItemStack stack) {
        return !stack.isEmpty() && stack.getMaxStackSize() <= 1;
    }

    /**
     * Temporary orbs use the fixed 4096 limit; permanent orbs use the configured values.
     */
    private static int maxStoredStacks(ItemEntity orb) {
        return isTemporaryMatterOrb(orb) ? TEMPORARY_ORB_MAX_ITEMS : Config.maxStoredStacks();
    }

    private static long maxStoredItems(ItemEntity orb) {
        return isTemporaryMatterOrb(orb) ? TEMPORARY_ORB_MAX_ITEMS : Config.maxStoredItems();
    }

    /**
     * The byte limit comes from config for both kinds of orb; the byte budget itself is enforced
     * only for permanent orbs.
     */
    private static int maxStoredBytes(ItemEntity orb) {
        return Config.maxStoredBytes();
    }

    private static void writePreviewData(CompoundTag target, List<ItemStack> contents) {
        ListTag preview = new ListTag();
        List<ItemStack> summarized = new ArrayList<>();
        for (ItemStack stored : contents) {
            if (stored.isEmpty()) {
                continue;
            }

            boolean merged = false;
            for (ItemStack entry : summarized) {
                if (ItemStack.isSameItemSameComponents(entry, stored)) {
                    entry.setCount(clampItemCount(MatterOrbMath.saturatedAdd(entry.getCount(), stored.getCount())));
                    merged = true;
                    break;
                }
            }
            if (!merged) {
                summarized.add(stored.copy());
            }
        }

        summarized.sort((left, right) -> Integer.compare(right.getCount(), left.getCount()));
        for (int i = 0; i < Math.min(PICKED_ORB_PREVIEW_LIMIT, summarized.size()); i++) {
            ItemStack entry = summarized.get(i);
            CompoundTag previewEntry = new CompoundTag();
            previewEntry.putString(PREVIEW_ITEM_KEY, BuiltInRegistries.ITEM.getKey(entry.getItem()).toString());
            previewEntry.putLong(PREVIEW_COUNT_KEY, entry.getCount());
            preview.add(previewEntry);
        }
        target.put(PREVIEW_KEY, preview);
    }

    /**
     * Writes entries in the saved-data order given, with registry id and long count only, so
     * components are not part of the preview; stops after 512 entries.
     */
    private static void writePreviewDataFromStoredStacks(
            CompoundTag target,
            List<MatterOrbSavedData.StoredStack> contents
    ) {
        ListTag preview = new ListTag();
        for (MatterOrbSavedData.StoredStack stored : contents) {
            ItemStack stack = stored.stack();
            if (stack.isEmpty() || stored.count() <= 0L) {
                continue;
            }

            CompoundTag previewEntry = new CompoundTag();
            previewEntry.putString(PREVIEW_ITEM_KEY, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            previewEntry.putLong(PREVIEW_COUNT_KEY, stored.count());
            preview.add(previewEntry);
            if (preview.size() >= PICKED_ORB_PREVIEW_LIMIT) {
                break;
            }
        }
        target.put(PREVIEW_KEY, preview);
    }

    /**
     * Skips entries whose id does not parse or whose count is not positive, and clamps large
     * counts to int so each entry can become an ItemStack for display.
     */
    private static List<ItemStack> readPreview(CompoundTag tag) {
        List<ItemStack> preview = new ArrayList<>();
        for (Tag entry : tag.getList(PREVIEW_KEY, TAG_COMPOUND)) {
            if (entry instanceof CompoundTag previewEntry) {
                ResourceLocation itemId = ResourceLocation.tryParse(previewEntry.getString(PREVIEW_ITEM_KEY));
                if (itemId == null) {
                    continue;
                }
                Item item = BuiltInRegistries.ITEM.getValue(itemId);
                long count = previewEntry.getLong(PREVIEW_COUNT_KEY);
                if (item != null && count > 0L) {
                    preview.add(new ItemStack(item, clampItemCount(count)));
                }
            }
        }
        return preview;
    }

    /**
     * Tolerates null, which the debug cache returns when it has no entry for the id; empty stacks
     * are dropped and the others copied.
     */
    private static List<ItemStack> copyContents(List<ItemStack> contents) {
        List<ItemStack> copy = new ArrayList<>();
        if (contents == null) {
            return copy;
        }

        for (ItemStack stack : contents) {
            if (!stack.isEmpty()) {
                copy.add(stack.copy());
            }
        }
        return copy;
    }

    /**
     * Merges equal item and component stacks into shared entries capped at Integer.MAX_VALUE,
     * starting a new entry for any overflow; 2,147,483,000 plus 1,000 becomes a full entry and a
     * second one of 353. The input stacks are copied, not modified.
     */
    private static List<ItemStack> compactContents(List<ItemStack> contents) {
        List<ItemStack> compacted = new ArrayList<>();
        for (ItemStack stack : contents) {
            if (stack.isEmpty()) {
                continue;
            }

            ItemStack remaining = stack.copy();
            for (ItemStack existing : compacted) {
                if (!ItemStack.isSameItemSameComponents(existing, remaining)) {
                    continue;
                }

                int room = Integer.MAX_VALUE - existing.getCount();
                if (room <= 0) {
                    continue;
                }

                int moved = Math.min(room, remaining.getCount());
                existing.grow(moved);
                remaining.shrink(moved);
                if (remaining.isEmpty()) {
                    break;
                }
            }

            if (!remaining.isEmpty()) {
                compacted.add(remaining);
            }
        }
        return compacted;
    }

    /**
     * Saturating addition: any sum that would pass Integer.MAX_VALUE, or any operand already at
     * it, yields Integer.MAX_VALUE.
     */
    private static int addStoredBytes(int left, int right) {
        if (left == Integer.MAX_VALUE || right == Integer.MAX_VALUE || left > Integer.MAX_VALUE - right) {
            return Integer.MAX_VALUE;
        }
        return left + right;
    }

    /**
     * Counts of zero or less become 1 and counts above Integer.MAX_VALUE become Integer.MAX_VALUE.
     */
    private static int clampItemCount(long count) {
        return count > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(1L, count);
    }

    private static void removeFromContents(List<ItemStack> contents, ItemStack removed) {
        Iterator<ItemStack> iterator = contents.iterator();
        while (iterator.hasNext() && !removed.isEmpty()) {
            ItemStack stored = iterator.next();
            if (!ItemStack.isSameItemSameComponents(stored, removed)) {
                continue;
            }

            int moved = Math.min(stored.getCount(), removed.getCount());
            stored.shrink(moved);
            removed.shrink(moved);
            if (stored.isEmpty()) {
                iterator.remove();
            }
        }
    }

    private static boolean hasCompatibleRoom(List<ItemStack> contents, ItemStack incoming) {
        long room = 0L;
        for (ItemStack stored : contents) {
            if (ItemStack.isSameItemSameComponents(stored, incoming)) {
                room += Integer.MAX_VALUE - stored.getCount();
                if (room >= incoming.getCount()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ItemStack insert(List<ItemStack> contents, ItemStack incoming, int maxStoredStacks) {
        if (incoming.isEmpty()) {
            return ItemStack.EMPTY;
        }

        for (ItemStack stored : contents) {
            if (incoming.isEmpty()) {
                return ItemStack.EMPTY;
            }

            if (!ItemStack.isSameItemSameComponents(stored, incoming)) {
                continue;
            }

            int room = Integer.MAX_VALUE - stored.getCount();
            if (room <= 0) {
                continue;
            }

            int moved = Math.min(room, incoming.getCount());
            stored.grow(moved);
            incoming.shrink(moved);
        }

        while (!incoming.isEmpty() && contents.size() < maxStoredStacks) {
            int moved = incoming.getCount();
            ItemStack stored = incoming.copyWithCount(moved);
            contents.add(stored);
            incoming.shrink(moved);
        }

        return incoming;
    }

    /**
     * Prefers the ENTITY_AUTOMATION handler, then ENTITY, and falls back to the vanilla main
     * inventory when neither exists. With a handler, it fills matching stacks first and then empty
     * slots, skipping equipment slots according to the layout. On return, stack holds only what
     * was not accepted, and the accepted count is returned.
     */
    static int insertIntoPlayerInventory(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }

        int initialCount = stack.getCount();
        IItemHandler handler = Capabilities.ItemHandler.ENTITY_AUTOMATION.getCapability(player, null);
        String handlerType = "ENTITY_AUTOMATION";
        if (handler == null) {
            handler = Capabilities.ItemHandler.ENTITY.getCapability(player, null);
            handlerType = "ENTITY";
        }

        if (handler == null) {
            int accepted = insertIntoVanillaMainInventory(player, stack);
            debugPlayerInventoryInsert(
                    player,
                    "VANILLA_MAIN_FALLBACK",
                    null,
                    initialCount,
                    accepted,
                    stack.getCount(),
                    "capability unavailable"
            );
            return accepted;
        }

        PlayerInventoryHandlerLayout layout = PlayerInventoryHandlerLayout.of(player, handler);
        StringBuilder writes = new StringBuilder();
        // Works on a copy and writes only the leftover count back to the caller's stack once both
        // passes have finished.
        ItemStack remaining = stack.copy();
        insertIntoMatchingPlayerSlots(handler, layout, remaining, writes);
        insertIntoEmptyPlayerSlots(handler, layout, remaining, writes);
        stack.setCount(remaining.getCount());
        int accepted = initialCount - remaining.getCount();
        if (accepted > 0) {
            MatterOrbInventorySync.broadcast(player);
        }
        debugPlayerInventoryInsert(
                player,
                handlerType,
                layout,
                initialCount,
                accepted,
                stack.getCount(),
                writes.isEmpty() ? "no writable storage slot" : writes.toString()
        );
        return accepted;
    }

    private static void insertIntoMatchingPlayerSlots(
            IItemHandler handler,
            PlayerInventoryHandlerLayout layout,
            ItemStack remaining,
            StringBuilder writes
    ) {
        // Only slots that already hold the same item and components are tried in this pass.
        for (int slot = 0; slot < layout.handlerSlots && !remaining.isEmpty(); slot++) {
            if (!layout.isStorageSlot(slot)) {
                continue;
            }

            ItemStack existing = handler.getStackInSlot(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, remaining)) {
                insertIntoPlayerSlot(handler, slot, remaining, writes);
            }
        }
    }

    private static void insertIntoEmptyPlayerSlots(
            IItemHandler handler,
            PlayerInventoryHandlerLayout layout,
            ItemStack remaining,
            StringBuilder writes
    ) {
        for (int slot = 0; slot < layout.handlerSlots && !remaining.isEmpty(); slot++) {
            if (
                    layout.isStorageSlot(slot)
                            && handler.getStackInSlot(slot).isEmpty()
            ) {
                insertIntoPlayerSlot(handler, slot, remaining, writes);
            }
        }
    }

    /**
     * Inserts a copy of the remaining stack into one slot and trusts the handler's returned
     * remainder. Each successful write is appended as slot+amount, giving a list such as "3+12,
     * 7+64" for the debug log.
     */
    private static void insertIntoPlayerSlot(
            IItemHandler handler,
            int slot,
            ItemStack remaining,
            StringBuilder writes
    ) {
        int before = remaining.getCount();
        ItemStack remainder = handler.insertItem(slot, remaining.copy(), false);
        int inserted = before - remainder.getCount();
        if (inserted <= 0) {
            return;
        }

        remaining.setCount(remainder.getCount());
        if (!writes.isEmpty()) {
            writes.append(", ");
        }
        writes.append(slot).append("+").append(inserted);
    }

    /**
     * Covers the first 36 slots, hotbar and main inventory, topping up matching stacks to their
     * maximum size before filling empty slots with up to one full stack each. Slots are replaced
     * with new stacks rather than grown in place.
     */
    private static int insertIntoVanillaMainInventory(Player player, ItemStack stack) {
        Inventory inventory = player.getInventory();
        ItemStack remaining = stack.copy();
        int end = Math.min(36, inventory.items.size());

        for (int slot = 0; slot < end && !remaining.isEmpty(); slot++) {
            ItemStack existing = inventory.items.get(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, remaining)) {
                int moved = Math.min(remaining.getCount(), existing.getMaxStackSize() - existing.getCount());
                if (moved <= 0) {
                    continue;
                }

                inventory.items.set(slot, existing.copyWithCount(existing.getCount() + moved));
                remaining.shrink(moved);
            }
        }

        for (int slot = 0; slot < end && !remaining.isEmpty(); slot++) {
            if (inventory.items.get(slot).isEmpty()) {
                int moved = Math.min(remaining.getCount(), remaining.getMaxStackSize());
                inventory.items.set(slot, remaining.copyWithCount(moved));
                remaining.shrink(moved);
            }
        }

        int accepted = stack.getCount() - remaining.getCount();
        stack.setCount(remaining.getCount());
        if (accepted > 0) {
            inventory.setChanged();
            MatterOrbInventorySync.broadcast(player);
        }
        return accepted;
    }

    /**
     * A new player's stats start 100 ticks in the past so the first insert is logged at once;
     * later ones are summed until the interval passes.
     */
    private static void debugPlayerInventoryInsert(
            Player player,
            String handlerType,
            PlayerInventoryHandlerLayout layout,
            int requested,
            int accepted,
            int remaining,
            String writes
    ) {
        if (!Config.DEBUG.get()) {
            return;
        }

        long now = player.level().getGameTime();
        PlayerInventoryInsertLogStats stats = PLAYER_INVENTORY_INSERT_LOGS.computeIfAbsent(
                player.getUUID(),
                ignored -> new PlayerInventoryInsertLogStats(now - SUCCESS_LOG_INTERVAL_TICKS)
        );
        stats.record(handlerType, layout, requested, accepted, remaining, writes);
        if (now - stats.lastLoggedTick < SUCCESS_LOG_INTERVAL_TICKS) {
            return;
        }

        MatterOrb.debug(
                "Player inventory insert: player={}, handler={}, requested={}, accepted={}, remaining={}, operations={}, {}",
                player.getGameProfile().getName(),
                stats.handlerType,
                stats.requested,
                stats.accepted,
                stats.remaining,
                stats.operations,
                stats.describe(player)
        );
        stats.reset(now);
    }

    /**
     * prototype is a one-item key copy, totalCount the combined requested count, and
     * acceptedRemaining the accepted amount still to be taken from entities in the second pass.
     */
    private static final class AbsorbGroup {
        private final ItemStack prototype;
        private long totalCount;
        private long acceptedRemaining;

        private AbsorbGroup(ItemStack prototype, long totalCount) {
            this.prototype = prototype;
            this.totalCount = totalCount;
        }
    }

    /**
     * Running totals since the last log line; reset records the log tick and zeroes the counts.
     */
    private static final class SuccessLogStats {
        private long lastLoggedTick;
        private long items;
        private int entities;
        private int failed;

        private SuccessLogStats(long now) {
            this.lastLoggedTick = now;
        }

        private void reset(long now) {
            lastLoggedTick = now;
            items = 0L;
            entities = 0;
            failed = 0;
        }
    }

    /**
     * Assumes a player handler lays out 36 main slots, then armor and offhand slots, then any
     * extra slots. With 41 slots, 4 armor and 1 offhand, the 5 equipment slots end at 41 and 36
     * slots are allowed; with 50 slots, slots 41 to 49 are added and 45 are allowed.
     */
    private static final class PlayerInventoryHandlerLayout {
        private final int handlerSlots;
        private final int vanillaStorageSlots;
        private final int equipmentSlots;
        private final int extendedStorageStart;
        private final int allowedStorageSlots;

        private PlayerInventoryHandlerLayout(
                int handlerSlots,
                int vanillaStorageSlots,
                int equipmentSlots,
                int extendedStorageStart,
                int allowedStorageSlots
        ) {
            this.handlerSlots = handlerSlots;
            this.vanillaStorageSlots = vanillaStorageSlots;
            this.equipmentSlots = equipmentSlots;
            this.extendedStorageStart = extendedStorageStart;
            this.allowedStorageSlots = allowedStorageSlots;
        }

        private static PlayerInventoryHandlerLayout of(Player player, IItemHandler handler) {
            int handlerSlots = Math.max(0, handler.getSlots());
            int vanillaStorageSlots = Math.min(36, handlerSlots);
            int equipmentSlots = Math.min(
                    Math.max(0, handlerSlots - vanillaStorageSlots),
                    player.getInventory().armor.size() + player.getInventory().offhand.size()
            );
            int extendedStorageStart = vanillaStorageSlots + equipmentSlots;
            int allowedStorageSlots = vanillaStorageSlots + Math.max(0, handlerSlots - extendedStorageStart);
            return new PlayerInventoryHandlerLayout(
                    handlerSlots,
                    vanillaStorageSlots,
                    equipmentSlots,
                    extendedStorageStart,
                    allowedStorageSlots
            );
        }

        /**
         * A slot counts as storage if it is in the first 36 or at or after the end of the
         * equipment range.
         */
        private boolean isStorageSlot(int slot) {
            return slot >= 0
                    && slot < handlerSlots
                    && (slot < vanillaStorageSlots || slot >= extendedStorageStart);
        }
    }

    /**
     * requested, accepted and operations add up between logs, while handlerType, layout, remaining
     * and lastWrites keep only the latest call's values.
     */
    private static final class PlayerInventoryInsertLogStats {
        private long lastLoggedTick;
        private String handlerType = "unknown";
        private PlayerInventoryHandlerLayout layout;
        private int requested;
        private int accepted;
        private int remaining;
        private int operations;
        private String lastWrites = "none";

        private PlayerInventoryInsertLogStats(long lastLoggedTick) {
            this.lastLoggedTick = lastLoggedTick;
        }

        private void record(
                String handlerType,
                PlayerInventoryHandlerLayout layout,
                int requested,
                int accepted,
                int remaining,
                String writes
        ) {
            this.handlerType = handlerType;
            this.layout = layout;
            this.requested += requested;
            this.accepted += accepted;
            this.remaining = remaining;
            this.operations++;
            this.lastWrites = writes;
        }

        /**
         * A null layout means the vanilla fallback was used, so only the physical main inventory
         * size is reported.
         */
        private String describe(Player player) {
            if (layout == null) {
                return "capability unavailable; physicalMainSlots=" + player.getInventory().items.size()
                        + "; lastWrites=" + lastWrites;
            }

            return "handlerSlots=" + layout.handlerSlots
                    + ", vanillaStorageSlots=" + layout.vanillaStorageSlots
                    + ", excludedEquipmentSlots=" + layout.equipmentSlots
                    + ", extendedStorageSlots=" + Math.max(0, layout.handlerSlots - layout.extendedStorageStart)
                    + ", allowedStorageSlots=" + layout.allowedStorageSlots
                    + ", physicalMainSlots=" + player.getInventory().items.size()
                    + ", lastWrites=" + lastWrites;
        }

        private void reset(long now) {
            lastLoggedTick = now;
            requested = 0;
            accepted = 0;
            remaining = 0;
            operations = 0;
            lastWrites = "none";
        }
    }

}

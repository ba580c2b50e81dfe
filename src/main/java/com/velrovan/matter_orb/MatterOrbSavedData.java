/*
 * Keeps the stored item contents of orbs, keyed by UUID, in one save-file record that all
 * dimensions share. Each distinct item is stored once as a single-count prototype, keyed by the
 * lowercase hex SHA-256 of its NBT. Each orb holds an ordered list of (key, count) entries plus a
 * cached total. get always resolves the instance from the overworld's data storage. It merges each
 * other dimension's own instance once, then deletes orbs whose scheduled removal tick has passed
 * before returning. Removal paths prune prototypes that no entry still references, and save writes
 * only entries whose prototype exists and whose count is positive.
 */
package com.velrovan.matter_orb;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Instances come only from get, which routes every level to the overworld copy, so all orb data
 * lives in a single shared map set.
 */
final class MatterOrbSavedData extends SavedData {
    private static final String NAME = "matterorb_storage";
    private static final String ORBS_KEY = "Orbs";
    private static final String PROTOTYPES_KEY = "Prototypes";
    private static final String ID_KEY = "Id";
    private static final String KEY_KEY = "Key";
    private static final String STACK_KEY = "Stack";
    private static final String ENTRIES_KEY = "Entries";
    private static final String COUNT_KEY = "Count";
    private static final String MIGRATED_DIMENSIONS_KEY = "MigratedDimensions";
    private static final String PENDING_REMOVALS_KEY = "PendingRemovals";
    private static final String REMOVE_AT_KEY = "RemoveAt";
    /**
     * Matches the NBT compound tag type id, so getList returns only compound elements for the
     * lists read in load.
     */
    private static final int TAG_COMPOUND = 10;

    /**
     * Orb UUID to its contents; an entry whose key has no prototype is skipped on read and dropped
     * on save.
     */
    private final Map<UUID, OrbRecord> orbs = new HashMap<>();
    /**
     * Prototype key to a single-count item stack shared by every orb whose entries use that key.
     */
    private final Map<String, ItemStack> prototypes = new HashMap<>();
    /**
     * Dimension ids already merged into this instance; it is persisted so each dimension is merged
     * at most once, even across restarts.
     */
    private final Set<String> migratedDimensions = new HashSet<>();
    /**
     * Orb UUID to the game tick at or after which the next get deletes that orb.
     */
    private final Map<UUID, Long> pendingRemovals = new HashMap<>();

    private MatterOrbSavedData() {
    }

    /**
     * Throws for a level that is not a ServerLevel, so client code cannot reach orb storage.
     */
    static MatterOrbSavedData get(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            ServerLevel storageLevel = serverLevel.getServer().overworld();
            MatterOrbSavedData data = storageLevel.getDataStorage()
                    .computeIfAbsent(new Factory<>(MatterOrbSavedData::new, MatterOrbSavedData::load), NAME);
            // Only a non-overworld level has its own separate storage that may hold data to merge.
            if (serverLevel != storageLevel) {
                data.migrateLegacyDimension(serverLevel);
            }
            // Purging uses the calling level's game time, so removals fall due on the next get
            // from any dimension.
            data.purgePendingRemovals(serverLevel.getGameTime());
            return data;
        }

        throw new IllegalStateException("Matter Orb storage is only available on the server.");
    }

    /**
     * Parsing tolerates bad data: elements without the required id, key or positive count are
     * skipped. totalCount is not read; it is rebuilt by summing the loaded entry counts. An orb
     * with an id but no valid entries still loads as an empty record.
     */
    private static MatterOrbSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        MatterOrbSavedData data = new MatterOrbSavedData();
        for (Tag rawPrototype : tag.getList(PROTOTYPES_KEY, TAG_COMPOUND)) {
            if (!(rawPrototype instanceof CompoundTag prototypeTag)) {
                continue;
            }

            String key = prototypeTag.getString(KEY_KEY);
            ItemStack stack = ItemStack.parseOptional(registries, prototypeTag.getCompound(STACK_KEY));
            if (!key.isEmpty() && !stack.isEmpty()) {
                // Prototypes are forced to count 1 so that only item identity and components are
                // stored.
                data.prototypes.put(key, stack.copyWithCount(1));
            }
        }

        for (Tag rawOrb : tag.getList(ORBS_KEY, TAG_COMPOUND)) {
            if (!(rawOrb instanceof CompoundTag orbTag) || !orbTag.hasUUID(ID_KEY)) {
                continue;
            }

            OrbRecord record = new OrbRecord();
            for (Tag rawEntry : orbTag.getList(ENTRIES_KEY, TAG_COMPOUND)) {
                if (!(rawEntry instanceof CompoundTag entryTag)) {
                    continue;
                }

                String key = entryTag.getString(KEY_KEY);
                long count = entryTag.getLong(COUNT_KEY);
                if (!key.isEmpty() && count > 0L) {
                    record.entries.add(new StoredEntry(key, count));
                    record.totalCount = MatterOrbMath.saturatedAdd(record.totalCount, count);
                }
            }

            data.orbs.put(orbTag.getUUID(ID_KEY), record);
        }

        for (Tag rawDimension : tag.getList(MIGRATED_DIMENSIONS_KEY, Tag.TAG_STRING)) {
            if (rawDimension instanceof StringTag dimensionTag) {
                data.migratedDimensions.add(dimensionTag.getAsString());
            }
        }

        for (Tag rawRemoval : tag.getList(PENDING_REMOVALS_KEY, TAG_COMPOUND)) {
            if (!(rawRemoval instanceof CompoundTag removalTag) || !removalTag.hasUUID(ID_KEY)) {
                continue;
            }

            long removeAtTick = removalTag.getLong(REMOVE_AT_KEY);
            // A removal tick of 0 or less, which includes a missing RemoveAt key, is discarded
            // rather than firing on the next purge.
            if (removeAtTick > 0L) {
                data.pendingRemovals.put(removalTag.getUUID(ID_KEY), removeAtTick);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag prototypeTags = new ListTag();
        for (Map.Entry<String, ItemStack> prototypeEntry : prototypes.entrySet()) {
            ItemStack stack = prototypeEntry.getValue();
            if (stack.isEmpty()) {
                continue;
            }

            Tag stored = stack.copyWithCount(1).save(registries);
            if (stored instanceof CompoundTag storedTag) {
                CompoundTag prototypeTag = new CompoundTag();
                prototypeTag.putString(KEY_KEY, prototypeEntry.getKey());
                prototypeTag.put(STACK_KEY, storedTag);
                prototypeTags.add(prototypeTag);
            }
        }

        ListTag orbTags = new ListTag();
        for (Map.Entry<UUID, OrbRecord> orbEntry : orbs.entrySet()) {
            CompoundTag orbTag = new CompoundTag();
            orbTag.putUUID(ID_KEY, orbEntry.getKey());
            ListTag entryTags = new ListTag();
            for (StoredEntry entry : orbEntry.getValue().entries) {
                if (entry.count() <= 0L || !prototypes.containsKey(entry.key())) {
                    continue;
                }

                CompoundTag entryTag = new CompoundTag();
                entryTag.putString(KEY_KEY, entry.key());
                entryTag.putLong(COUNT_KEY, entry.count());
                entryTags.add(entryTag);
            }

            // An orb with no surviving entries is not written at all, so an empty placeholder from
            // ensureOrb does not survive a reload, even though its pending removal is still saved.
            if (!entryTags.isEmpty()) {
                orbTag.put(ENTRIES_KEY, entryTags);
                orbTags.add(orbTag);
            }
        }

        tag.put(PROTOTYPES_KEY, prototypeTags);
        tag.put(ORBS_KEY, orbTags);
        ListTag migratedTags = new ListTag();
        for (String dimension : migratedDimensions) {
            migratedTags.add(StringTag.valueOf(dimension));
        }
        tag.put(MIGRATED_DIMENSIONS_KEY, migratedTags);
        ListTag pendingTags = new ListTag();
        for (Map.Entry<UUID, Long> pending : pendingRemovals.entrySet()) {
            CompoundTag pendingTag = new CompoundTag();
            pendingTag.putUUID(ID_KEY, pending.getKey());
            pendingTag.putLong(REMOVE_AT_KEY, pending.getValue());
            pendingTags.add(pendingTag);
        }
        tag.put(PENDING_REMOVALS_KEY, pendingTags);
        return tag;
    }

    // Merges a dimension's own storage into the shared overworld storage, once per dimension.
    private void migrateLegacyDimension(ServerLevel level) {
        // The dimension's resource location string, such as "minecraft:the_nether", is the key
        // that marks it as migrated.
        String dimension = level.dimension().location().toString();
        // add returns false when the id is already present, so the legacy storage is opened only
        // the first time. The mark is saved through setDirty even when nothing was merged.
        if (!migratedDimensions.add(dimension)) {
            return;
        }

        // computeIfAbsent may create a fresh empty instance here; mergeFrom returns at once for
        // it. The identity check skips merging when this level's storage yields this same object.
        MatterOrbSavedData legacy = level.getDataStorage()
                .computeIfAbsent(new Factory<>(MatterOrbSavedData::new, MatterOrbSavedData::load), NAME);
        if (legacy != this) {
            mergeFrom(legacy);
        }
        setDirty();
    }

    /**
     * Copies prototypes and orbs from source without changing source. Orb UUIDs already present
     * here keep their current contents. A source key that is taken by a different item is remapped
     * by probing: if "k" is taken, it tries "k.1", then "k.2", until it finds a free key or the
     * same item.
     */
    private void mergeFrom(MatterOrbSavedData source) {
        if (source.orbs.isEmpty()) {
            return;
        }

        Map<String, String> keyMap = new HashMap<>();
        for (Map.Entry<String, ItemStack> prototypeEntry : source.prototypes.entrySet()) {
            String originalKey = prototypeEntry.getKey();
            String mappedKey = originalKey;
            ItemStack existing = prototypes.get(mappedKey);
            int attempt = 0;

            while (existing != null && !ItemStack.isSameItemSameComponents(existing, prototypeEntry.getValue())) {
                attempt++;
                mappedKey = originalKey + "." + attempt;
                existing = prototypes.get(mappedKey);
            }

            // When the probe found a matching item, the existing prototype is reused and only the
            // key mapping is recorded.
            if (existing == null) {
                prototypes.put(mappedKey, prototypeEntry.getValue().copyWithCount(1));
            }
            keyMap.put(originalKey, mappedKey);
        }

        for (Map.Entry<UUID, OrbRecord> orbEntry : source.orbs.entrySet()) {
            if (orbs.containsKey(orbEntry.getKey())) {
                continue;
            }

            OrbRecord copiedRecord = new OrbRecord();
            for (StoredEntry entry : orbEntry.getValue().entries) {
                // A source entry whose key had no source prototype keeps its key. It survives only
                // if this instance already has a prototype under that key.
                String mappedKey = keyMap.getOrDefault(entry.key(), entry.key());
                if (!prototypes.containsKey(mappedKey) || entry.count() <= 0L) {
                    continue;
                }

                copiedRecord.entries.add(new StoredEntry(mappedKey, entry.count()));
                copiedRecord.totalCount = MatterOrbMath.saturatedAdd(copiedRecord.totalCount, entry.count());
            }

            // A copied orb is added only if at least one entry survived the remapping, so merging
            // never creates empty orbs.
            if (!copiedRecord.entries.isEmpty()) {
                orbs.put(orbEntry.getKey(), copiedRecord);
            }
        }

    }

    /**
     * Returns one StoredStack per valid entry, in entry order, each with a fresh count-1 copy of
     * the prototype and the real long count. An unknown UUID yields an empty immutable list.
     */
    List<StoredStack> readStoredStacks(UUID orbUuid) {
        OrbRecord record = orbs.get(orbUuid);
        if (record == null) {
            return List.of();
        }

        List<StoredStack> stacks = new ArrayList<>();
        for (StoredEntry entry : record.entries) {
            ItemStack prototype = prototypes.get(entry.key());
            if (prototype == null || prototype.isEmpty() || entry.count() <= 0L) {
                continue;
            }
            stacks.add(new StoredStack(prototype.copyWithCount(1), entry.count()));
        }

        return stacks;
    }

    /**
     * Same walk as the unlimited overload, but it stops after maxEntries valid stacks. Skipped
     * invalid entries do not count toward the limit, and a limit of zero or less returns an empty
     * list.
     */
    List<StoredStack> readStoredStacks(UUID orbUuid, int maxEntries) {
        if (maxEntries <= 0) {
            return List.of();
        }

        OrbRecord record = orbs.get(orbUuid);
        if (record == null) {
            return List.of();
        }

        List<StoredStack> stacks = new ArrayList<>();
        for (StoredEntry entry : record.entries) {
            ItemStack prototype = prototypes.get(entry.key());
            if (prototype == null || prototype.isEmpty() || entry.count() <= 0L) {
                continue;
            }

            stacks.add(new StoredStack(prototype.copyWithCount(1), entry.count()));
            if (stacks.size() >= maxEntries) {
                break;
            }
        }

        return stacks;
    }

    /**
     * Replaces the orb's whole contents. Stacks of the same item merge into one entry with summed
     * counts, and no entry or capacity limit applies here. If nothing non-empty remains, the orb
     * is removed. Any pending removal is left as it is.
     */
    void writeContents(UUID orbUuid, List<ItemStack> contents, HolderLookup.Provider registries) {
        OrbRecord record = new OrbRecord();
        for (ItemStack stack : contents) {
            if (stack.isEmpty()) {
                continue;
            }

            addToRecord(record, stack, registries);
        }

        if (record.entries.isEmpty()) {
            orbs.remove(orbUuid);
        } else {
            orbs.put(orbUuid, record);
        }

        // Pruning after the rewrite drops prototypes that only the replaced contents used.
        pruneUnusedPrototypes();
        setDirty();
    }

    /**
     * Cancels any scheduled removal and makes sure a record exists; each change alone marks the
     * data dirty.
     */
    void ensureOrb(UUID orbUuid) {
        if (pendingRemovals.remove(orbUuid) != null) {
            setDirty();
        }
        if (!orbs.containsKey(orbUuid)) {
            orbs.put(orbUuid, new OrbRecord());
            setDirty();
        }
    }

    /**
     * Only known orbs can be scheduled, and the earliest tick wins. If 200 is scheduled and then
     * 150, 150 is kept, and a later 300 is ignored.
     */
    void scheduleRemoveOrb(UUID orbUuid, long removeAtTick) {
        if (!orbs.containsKey(orbUuid)) {
            return;
        }
        Long existing = pendingRemovals.get(orbUuid);
        if (existing == null || removeAtTick < existing) {
            pendingRemovals.put(orbUuid, removeAtTick);
            setDirty();
        }
    }

    /**
     * Iterates over a snapshot of the entries because removing from pendingRemovals while
     * iterating its own entrySet would throw ConcurrentModificationException. A tick equal to
     * gameTime counts as due.
     */
    private void purgePendingRemovals(long gameTime) {
        boolean changed = false;
        for (Map.Entry<UUID, Long> entry : new ArrayList<>(pendingRemovals.entrySet())) {
            if (entry.getValue() <= gameTime) {
                pendingRemovals.remove(entry.getKey());
                orbs.remove(entry.getKey());
                changed = true;
            }
        }
        if (changed) {
            pruneUnusedPrototypes();
            setDirty();
        }
    }

    /**
     * Deletes the record only; any pending removal for the UUID stays until it falls due and then
     * removes nothing.
     */
    void removeOrb(UUID orbUuid) {
        if (orbs.remove(orbUuid) != null) {
            pruneUnusedPrototypes();
            setDirty();
        }
    }

    /**
     * Reads the cached totalCount rather than summing entries; an unknown UUID gives 0.
     */
    long getStoredCount(UUID orbUuid) {
        OrbRecord record = orbs.get(orbUuid);
        return countRecord(record);
    }

    int getEntryCount(UUID orbUuid) {
        OrbRecord record = orbs.get(orbUuid);
        return record == null ? 0 : record.entries.size();
    }

    /**
     * Creates the prototype if needed, then adds the stack count to the existing entry for that
     * key or appends a new entry. The cached total grows by the same amount either way.
     */
    private void addToRecord(OrbRecord record, ItemStack stack, HolderLookup.Provider registries) {
        String prototypeKey = getOrCreatePrototypeKey(stack, registries);
        for (int i = 0; i < record.entries.size(); ++i) {
            StoredEntry entry = record.entries.get(i);
            if (entry.key().equals(prototypeKey)) {
                record.entries.set(i, new StoredEntry(prototypeKey, MatterOrbMath.saturatedAdd(entry.count(), stack.getCount())));
                record.totalCount = MatterOrbMath.saturatedAdd(record.totalCount, stack.getCount());
                return;
            }
        }

        record.entries.add(new StoredEntry(prototypeKey, stack.getCount()));
        record.totalCount = MatterOrbMath.saturatedAdd(record.totalCount, stack.getCount());
    }

    /**
     * Accepts as much of the stack as capacity allows. For example, with maxStoredCount 1000, 990
     * stored and a stack of 64, space is 10, so 10 are accepted and a copy of 54 is returned as
     * the remainder. A new item is refused when the orb already has maxEntryCount entries.
     * computeIfAbsent leaves an empty record for an unknown UUID even when the insert is refused.
     */
    InsertResult insertStack(UUID orbUuid, ItemStack stack, HolderLookup.Provider registries, int maxEntryCount, long maxStoredCount) {
        if (stack.isEmpty()) {
            return new InsertResult(0L, ItemStack.EMPTY, false);
        }

        OrbRecord record = orbs.computeIfAbsent(orbUuid, ignored -> new OrbRecord());
        long currentStored = countRecord(record);
        long storageSpace = maxStoredCount - currentStored;
        if (storageSpace <= 0L) {
            return new InsertResult(0L, stack.copy(), false);
        }

        // The lookup is read-only, so a refused insert never adds a prototype.
        String prototypeKey = findPrototypeKey(stack, registries);
        // The entry exists only if the prototype is known and this orb already has an entry with
        // its key.
        boolean entryExists = prototypeKey != null && record.entries.stream().anyMatch(entry -> entry.key().equals(prototypeKey));
        if (!entryExists && record.entries.size() >= maxEntryCount) {
            return new InsertResult(0L, stack.copy(), false);
        }

        long accepted = Math.min(stack.getCount(), storageSpace);
        if (accepted <= 0L) {
            return new InsertResult(0L, stack.copy(), false);
        }

        // The prototype is created only after every refusal check has passed.
        String key = prototypeKey == null ? getOrCreatePrototypeKey(stack, registries) : prototypeKey;
        boolean addedEntry = true;
        for (int i = 0; i < record.entries.size(); ++i) {
            StoredEntry entry = record.entries.get(i);
            if (entry.key().equals(key)) {
                record.entries.set(i, new StoredEntry(key, MatterOrbMath.saturatedAdd(entry.count(), accepted)));
                addedEntry = false;
                break;
            }
        }

        if (addedEntry) {
            record.entries.add(new StoredEntry(key, accepted));
        }

        record.totalCount = MatterOrbMath.saturatedAdd(record.totalCount, accepted);
        setDirty();
        // accepted never exceeds stack.getCount(), so the int cast keeps its value.
        int remainder = stack.getCount() - (int) accepted;
        return new InsertResult(accepted, remainder <= 0 ? ItemStack.EMPTY : stack.copyWithCount(remainder), addedEntry);
    }

    /**
     * Works like insertStack but takes the amount as a long separate from the stack, so it can go
     * past int stack sizes. It returns no remainder stack; callers get the unaccepted amount by
     * subtracting accepted from count.
     */
    InsertCountResult insertStackCount(UUID orbUuid, ItemStack stack, long count, HolderLookup.Provider registries, int maxEntryCount, long maxStoredCount) {
        if (stack.isEmpty() || count <= 0L) {
            return new InsertCountResult(0L, false);
        }

        OrbRecord record = orbs.computeIfAbsent(orbUuid, ignored -> new OrbRecord());
        long currentStored = countRecord(record);
        long storageSpace = maxStoredCount - currentStored;
        if (storageSpace <= 0L) {
            return new InsertCountResult(0L, false);
        }

        String prototypeKey = findPrototypeKey(stack, registries);
        int existingEntryIndex = prototypeKey == null ? -1 : findEntryIndex(record, prototypeKey);
        if (existingEntryIndex < 0 && record.entries.size() >= maxEntryCount) {
            return new InsertCountResult(0L, false);
        }

        long accepted = Math.min(count, storageSpace);
        if (accepted <= 0L) {
            return new InsertCountResult(0L, false);
        }

        String key = prototypeKey == null ? getOrCreatePrototypeKey(stack, registries) : prototypeKey;
        int entryIndex = findEntryIndex(record, key);
        boolean addedEntry = entryIndex < 0;
        if (addedEntry) {
            record.entries.add(new StoredEntry(key, accepted));
        } else {
            StoredEntry entry = record.entries.get(entryIndex);
            record.entries.set(entryIndex, new StoredEntry(entry.key(), MatterOrbMath.saturatedAdd(entry.count(), accepted)));
        }

        record.totalCount = MatterOrbMath.saturatedAdd(record.totalCount, accepted);
        setDirty();
        return new InsertCountResult(accepted, addedEntry);
    }

    /**
     * Matches entries by comparing each prototype's item and components with the stack, not by
     * key, and takes from them in order until maxAmount is reached. Returns the amount removed.
     */
    long removeStack(UUID orbUuid, ItemStack stack, long maxAmount) {
        if (stack.isEmpty() || maxAmount <= 0L) {
            return 0L;
        }

        OrbRecord record = orbs.get(orbUuid);
        if (record == null) {
            return 0L;
        }

        long removed = 0L;
        for (int i = 0; i < record.entries.size() && removed < maxAmount; ++i) {
            StoredEntry entry = record.entries.get(i);
            ItemStack prototype = prototypes.get(entry.key());
            if (prototype == null || !ItemStack.isSameItemSameComponents(prototype, stack)) {
                continue;
            }

            long take = Math.min(entry.count(), maxAmount - removed);
            long left = entry.count() - take;
            removed += take;
            if (left <= 0L) {
                record.entries.remove(i);
                // Stepping back after a removal keeps the index on the entry that shifted into
                // this slot.
                --i;
            } else {
                record.entries.set(i, new StoredEntry(entry.key(), left));
            }
        }

        // An already-empty record, such as one from ensureOrb, is dropped here too, even when
        // nothing was removed.
        if (record.entries.isEmpty()) {
            orbs.remove(orbUuid);
        }

        if (removed > 0L) {
            record.totalCount = Math.max(0L, record.totalCount - removed);
            pruneUnusedPrototypes();
            setDirty();
        }

        return removed;
    }

    /**
     * Moves source entries into the target in source order and returns the total moved. Entries
     * without a valid prototype are discarded from the source. An entry that would need a new slot
     * while the target already has maxEntryCount entries stays in the source and is skipped. The
     * loop stops once the target has no room left. For example, with a target capacity of 1000
     * holding 900 and a source entry of 300, 100 move and 200 stay.
     */
    long transferContents(UUID targetOrbUuid, UUID sourceOrbUuid, HolderLookup.Provider registries, int maxEntryCount, long maxStoredCount, int maxPayloadBytes) {
        if (targetOrbUuid.equals(sourceOrbUuid)) {
            return 0L;
        }

        OrbRecord sourceRecord = orbs.get(sourceOrbUuid);
        if (sourceRecord == null || sourceRecord.entries.isEmpty()) {
            return 0L;
        }

        OrbRecord targetRecord = orbs.computeIfAbsent(targetOrbUuid, ignored -> new OrbRecord());
        long movedTotal = 0L;
        boolean changed = false;

        // sourceIndex advances only when the current entry stays in the list; removals shift the
        // next entry into the same index.
        for (int sourceIndex = 0; sourceIndex < sourceRecord.entries.size();) {
            StoredEntry sourceEntry = sourceRecord.entries.get(sourceIndex);
            ItemStack prototype = prototypes.get(sourceEntry.key());
            if (prototype == null || prototype.isEmpty() || sourceEntry.count() <= 0L) {
                sourceRecord.entries.remove(sourceIndex);
                changed = true;
                continue;
            }

            int targetIndex = findEntryIndex(targetRecord, sourceEntry.key());
            boolean addEntry = targetIndex < 0;
            if (addEntry && targetRecord.entries.size() >= maxEntryCount) {
                ++sourceIndex;
                continue;
            }

            long currentStored = countRecord(targetRecord);
            long storageSpace = maxStoredCount - currentStored;
            if (storageSpace <= 0L) {
                break;
            }

            long toMove = Math.min(sourceEntry.count(), storageSpace);
            if (toMove <= 0L) {
                break;
            }

            if (addEntry) {
                targetRecord.entries.add(new StoredEntry(sourceEntry.key(), toMove));
            } else {
                StoredEntry targetEntry = targetRecord.entries.get(targetIndex);
                targetRecord.entries.set(targetIndex, new StoredEntry(targetEntry.key(), MatterOrbMath.saturatedAdd(targetEntry.count(), toMove)));
            }
            targetRecord.totalCount = MatterOrbMath.saturatedAdd(targetRecord.totalCount, toMove);

            // The move is applied first and then the target's encoded size is measured. If it is
            // over the limit, the same amount is taken back off the target and the source entry is
            // left untouched.
            int projectedBytes = estimateOrbBytes(targetOrbUuid, registries);
            if (projectedBytes > maxPayloadBytes) {
                removeFromRecordByKey(targetRecord, sourceEntry.key(), toMove);
                ++sourceIndex;
                continue;
            }

            long remainingInSource = sourceEntry.count() - toMove;
            if (remainingInSource <= 0L) {
                sourceRecord.entries.remove(sourceIndex);
            } else {
                sourceRecord.entries.set(sourceIndex, new StoredEntry(sourceEntry.key(), remainingInSource));
                ++sourceIndex;
            }

            sourceRecord.totalCount = Math.max(0L, sourceRecord.totalCount - toMove);
            movedTotal = MatterOrbMath.saturatedAdd(movedTotal, toMove);
            changed = true;
        }

        // The target may have been created by computeIfAbsent above, so a target that received
        // nothing is removed along with an emptied source.
        if (sourceRecord.entries.isEmpty()) {
            orbs.remove(sourceOrbUuid);
        }
        if (targetRecord.entries.isEmpty()) {
            orbs.remove(targetOrbUuid);
        }

        if (changed) {
            pruneUnusedPrototypes();
            setDirty();
        }
        return movedTotal;
    }

    /**
     * Serializes the orb as an NBT compound with one saved item tag per valid entry, each with a
     * long Count added. It then writes it uncompressed through NbtIo.write and returns the byte
     * length. An unknown UUID gives 0. An IOException gives Integer.MAX_VALUE, so any comparison
     * against a limit treats the orb as too large.
     */
    int estimateOrbBytes(UUID orbUuid, HolderLookup.Provider registries) {
        OrbRecord record = orbs.get(orbUuid);
        if (record == null) {
            return 0;
        }

        try {
            CompoundTag tag = new CompoundTag();
            ListTag entries = new ListTag();
            for (StoredEntry entry : record.entries) {
                ItemStack prototype = prototypes.get(entry.key());
                if (prototype == null || prototype.isEmpty() || entry.count() <= 0L) {
                    continue;
                }

                Tag saved = prototype.copyWithCount(1).save(registries);
                if (saved instanceof CompoundTag itemTag) {
                    itemTag.putLong(COUNT_KEY, entry.count());
                    entries.add(itemTag);
                }
            }
            tag.put(ENTRIES_KEY, entries);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            NbtIo.write(tag, new DataOutputStream(out));
            return out.size();
        } catch (IOException ignored) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Builds the same payload shape as estimateOrbBytes with only this stack and a count of 1, so
     * the result compares directly with that method's sizes. An item whose saved form is not a
     * compound reports Integer.MAX_VALUE.
     */
    int estimateEntryBytes(ItemStack stack, HolderLookup.Provider registries) {
        if (stack.isEmpty()) {
            return 0;
        }

        try {
            Tag saved = stack.copyWithCount(1).save(registries);
            if (!(saved instanceof CompoundTag itemTag)) {
                return Integer.MAX_VALUE;
            }
            itemTag.putLong(COUNT_KEY, 1L);

            ListTag entries = new ListTag();
            entries.add(itemTag);
            CompoundTag tag = new CompoundTag();
            tag.put(ENTRIES_KEY, entries);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            NbtIo.write(tag, new DataOutputStream(out));
            return out.size();
        } catch (IOException ignored) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Probes keys from the hash: if the base key holds a different item, it tries base.1, base.2
     * and so on. It returns the first key holding the same item, or stores the count-1 copy under
     * the first free key. The loop ends because each step either finds a free key or moves to a
     * new suffix.
     */
    private String getOrCreatePrototypeKey(ItemStack stack, HolderLookup.Provider registries) {
        ItemStack prototype = stack.copyWithCount(1);
        String baseKey = hashPrototype(prototype, registries);
        String candidate = baseKey;
        int attempt = 0;

        while (true) {
            ItemStack existing = prototypes.get(candidate);
            if (existing == null) {
                prototypes.put(candidate, prototype);
                return candidate;
            }

            if (ItemStack.isSameItemSameComponents(existing, prototype)) {
                return candidate;
            }

            ++attempt;
            candidate = baseKey + "." + attempt;
        }
    }

    /**
     * Runs the same probe without writing anything, and returns null as soon as it reaches a free
     * key.
     */
    private String findPrototypeKey(ItemStack stack, HolderLookup.Provider registries) {
        ItemStack prototype = stack.copyWithCount(1);
        String baseKey = hashPrototype(prototype, registries);
        String candidate = baseKey;
        int attempt = 0;

        while (true) {
            ItemStack existing = prototypes.get(candidate);
            if (existing == null) {
                return null;
            }

            if (ItemStack.isSameItemSameComponents(existing, prototype)) {
                return candidate;
            }

            ++attempt;
            candidate = baseKey + "." + attempt;
        }
    }

    /**
     * Gathers every key used by any orb entry and removes all other prototypes; the cost grows
     * with the total number of entries.
     */
    private void pruneUnusedPrototypes() {
        Set<String> usedKeys = new HashSet<>();
        for (OrbRecord record : orbs.values()) {
            for (StoredEntry entry : record.entries) {
                usedKeys.add(entry.key());
            }
        }
        prototypes.keySet().removeIf(key -> !usedKeys.contains(key));
    }

    /**
     * Hashes the uncompressed NBT of a count-1 copy, so stacks that differ only in count get the
     * same key. IO or algorithm failures become an IllegalStateException.
     */
    private static String hashPrototype(ItemStack stack, HolderLookup.Provider registries) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CompoundTag tag = (CompoundTag) stack.copyWithCount(1).save(registries);
            NbtIo.write(tag, new DataOutputStream(out));
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(out.toByteArray());
            return toHex(digest);
        } catch (IOException | NoSuchAlgorithmException exception) {
            throw new IllegalStateException("Unable to hash Matter Orb item prototype.", exception);
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first, so a 32-byte SHA-256 digest
     * gives 64 characters. Masking with 0x0F removes the sign extension from shifting a negative
     * byte.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            builder.append(Character.forDigit((value >> 4) & 0x0F, 16));
            builder.append(Character.forDigit(value & 0x0F, 16));
        }
        return builder.toString();
    }

    /**
     * Treats a missing record as empty so callers need no null check.
     */
    private static long countRecord(OrbRecord record) {
        return record == null ? 0L : record.totalCount;
    }

    /**
     * Returns the index of the first entry with the key, or -1 if there is none.
     */
    private static int findEntryIndex(OrbRecord record, String key) {
        for (int i = 0; i < record.entries.size(); ++i) {
            if (record.entries.get(i).key().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes up to maxAmount from entries with the key, removes entries that reach zero, and lowers
     * the cached total by the amount taken, never below 0. Returns the amount taken.
     */
    private static long removeFromRecordByKey(OrbRecord record, String prototypeKey, long maxAmount) {
        long removed = 0L;
        for (int i = 0; i < record.entries.size() && removed < maxAmount; ++i) {
            StoredEntry entry = record.entries.get(i);
            if (!entry.key().equals(prototypeKey)) {
                continue;
            }

            long take = Math.min(entry.count(), maxAmount - removed);
            long left = entry.count() - take;
            removed += take;
            if (left <= 0L) {
                record.entries.remove(i);
                --i;
            } else {
                record.entries.set(i, new StoredEntry(entry.key(), left));
            }
        }

        if (removed > 0L) {
            record.totalCount = Math.max(0L, record.totalCount - removed);
        }
        return removed;
    }

    private static int clampItemCount(long value) {
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(1L, value);
    }

    /**
     * Holds the ordered entries and a cached sum of their counts. Each mutator updates totalCount
     * together with entries, and getStoredCount and the capacity checks read the cached value.
     */
    private static final class OrbRecord {
        private final List<StoredEntry> entries = new ArrayList<>();
        private long totalCount;
    }

    /**
     * Immutable, so updates replace the list element with a new instance instead of changing it in
     * place.
     */
    private record StoredEntry(String key, long count) {
    }

    /**
     * A count-1 prototype copy paired with the real stored amount, which can be larger than any
     * stack size.
     */
    record StoredStack(ItemStack stack, long count) {
    }

    /**
     * accepted is the amount stored, remainder is what is left of the input stack or EMPTY, and
     * addedEntry tells whether a new entry slot was used.
     */
    record InsertResult(long accepted, ItemStack remainder, boolean addedEntry) {
    }

    /**
     * Same meaning as InsertResult without a remainder stack, for inserts whose amount is given as
     * a long.
     */
    record InsertCountResult(long accepted, boolean addedEntry) {
    }
}

/*
 * Keeps a per-level registry of server-side recycler block entities so that orb positions and
 * container bindings can be checked without scanning the world. Each level's index holds every
 * recycler in one set and also files it under the chunk its block sits in. Position queries look
 * only at the chunk buckets around the position, while binding queries walk the whole set. Entries
 * are added and removed by register and unregister, and any query also drops entries it finds
 * removed, moved to another level, or in an unloaded position. A whole level's entry is dropped by
 * clear, or by unregister once its last recycler leaves.
 */
package com.velrovan.matter_orb;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class MatterOrbRecyclerIndex {
    /**
     * WeakHashMap keys let a level's index be released once nothing else references that Level
     * object.
     */
    private static final Map<Level, RecyclerLevelIndex> RECYCLERS = new WeakHashMap<>();

    private MatterOrbRecyclerIndex() {
    }

    static void register(MatterOrbRecyclerBlockEntity recycler) {
        Level level = recycler.getLevel();
        // Client-side levels are never indexed, so every query made against a client level finds
        // no index and returns false.
        if (level == null || level.isClientSide()) {
            return;
        }

        RECYCLERS.computeIfAbsent(level, ignored -> new RecyclerLevelIndex()).add(recycler);
    }

    static void unregister(MatterOrbRecyclerBlockEntity recycler) {
        Level level = recycler.getLevel();
        if (level == null) {
            return;
        }

        RecyclerLevelIndex index = RECYCLERS.get(level);
        if (index == null) {
            return;
        }

        index.remove(recycler);
        // Dropping the emptied index keeps the map free of levels that have no recyclers left.
        if (index.isEmpty()) {
            RECYCLERS.remove(level);
        }
    }

    static void clear(Level level) {
        RECYCLERS.remove(level);
    }

    /**
     * Only recyclers whose block lies in the 3x3 chunks around the position are tested. A
     * processing box that reaches more than one chunk past its recycler's own chunk is therefore
     * not found for those far positions.
     */
    static boolean controls(Level level, Vec3 position) {
        RecyclerLevelIndex index = RECYCLERS.get(level);
        return index != null && index.controls(level, position);
    }

    static boolean hasBindingAt(Level level, BlockPos pos) {
        RecyclerLevelIndex index = RECYCLERS.get(level);
        return index != null && index.hasBindingAt(level, pos);
    }

    static void removeBindingsAt(Level level, BlockPos pos) {
        RecyclerLevelIndex index = RECYCLERS.get(level);
        if (index != null) {
            index.removeBindingsAt(level, pos);
        }
    }

    private static final class RecyclerLevelIndex {
        /**
         * allRecyclers decides membership; recyclersByChunk holds the same entities keyed by the
         * packed chunk of each block position, and every add, remove and purge updates both.
         */
        private final Set<MatterOrbRecyclerBlockEntity> allRecyclers = new HashSet<>();
        private final Map<Long, Set<MatterOrbRecyclerBlockEntity>> recyclersByChunk = new HashMap<>();

        void add(MatterOrbRecyclerBlockEntity recycler) {
            // A duplicate registration stops here, so a recycler never ends up filed twice.
            if (!allRecyclers.add(recycler)) {
                return;
            }

            recyclersByChunk.computeIfAbsent(chunkKey(recycler.getBlockPos()), ignored -> new HashSet<>()).add(recycler);
        }

        void remove(MatterOrbRecyclerBlockEntity recycler) {
            if (!allRecyclers.remove(recycler)) {
                return;
            }

            long key = chunkKey(recycler.getBlockPos());
            Set<MatterOrbRecyclerBlockEntity> recyclers = recyclersByChunk.get(key);
            if (recyclers == null) {
                return;
            }

            recyclers.remove(recycler);
            if (recyclers.isEmpty()) {
                recyclersByChunk.remove(key);
            }
        }

        boolean isEmpty() {
            return allRecyclers.isEmpty();
        }

        boolean controls(Level level, Vec3 position) {
            // Flooring before the cast makes negative coordinates land in the right chunk: x =
            // -0.5 floors to -1, and -1 >> 4 gives chunk -1, while truncating would give 0. For x
            // = 33.2 the result is 33 >> 4 = 2.
            int chunkX = (int) Math.floor(position.x) >> 4;
            int chunkZ = (int) Math.floor(position.z) >> 4;

            for (int x = chunkX - 1; x <= chunkX + 1; x++) {
                for (int z = chunkZ - 1; z <= chunkZ + 1; z++) {
                    Set<MatterOrbRecyclerBlockEntity> recyclers = recyclersByChunk.get(ChunkPos.asLong(x, z));
                    if (recyclers == null || recyclers.isEmpty()) {
                        continue;
                    }

                    // An explicit iterator lets stale entries be removed during the loop without a
                    // ConcurrentModificationException.
                    for (Iterator<MatterOrbRecyclerBlockEntity> iterator = recyclers.iterator(); iterator.hasNext();) {
                        MatterOrbRecyclerBlockEntity recycler = iterator.next();
                        if (isStale(level, recycler)) {
                            iterator.remove();
                            // The purged recycler is also taken out of allRecyclers so the two
                            // structures stay in step.
                            allRecyclers.remove(recycler);
                            continue;
                        }

                        // Returns on the first match, so stale entries in buckets not reached yet
                        // stay until a later query.
                        if (recycler.controlsOrbs(level) && recycler.getProcessingBox().contains(position)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Bindings are not bucketed by chunk, so every recycler in the level is checked against a
         * key built from the level's dimension and the position.
         */
        boolean hasBindingAt(Level level, BlockPos pos) {
            var boundContainer = boundContainer(level, pos);
            for (Iterator<MatterOrbRecyclerBlockEntity> iterator = allRecyclers.iterator(); iterator.hasNext();) {
                MatterOrbRecyclerBlockEntity recycler = iterator.next();
                if (isStale(level, recycler)) {
                    iterator.remove();
                    // Purging here must also clear the chunk bucket, or controls would keep
                    // finding the dead entity.
                    removeFromChunkBucket(recycler);
                    continue;
                }

                if (recycler.hasBoundContainer(boundContainer)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Unlike hasBindingAt, this never stops early: every live recycler is asked to forget the
         * binding.
         */
        void removeBindingsAt(Level level, BlockPos pos) {
            var boundContainer = boundContainer(level, pos);
            for (Iterator<MatterOrbRecyclerBlockEntity> iterator = allRecyclers.iterator(); iterator.hasNext();) {
                MatterOrbRecyclerBlockEntity recycler = iterator.next();
                if (isStale(level, recycler)) {
                    iterator.remove();
                    removeFromChunkBucket(recycler);
                    continue;
                }

                recycler.removeBoundContainer(boundContainer);
            }
        }

        private void removeFromChunkBucket(MatterOrbRecyclerBlockEntity recycler) {
            long key = chunkKey(recycler.getBlockPos());
            Set<MatterOrbRecyclerBlockEntity> recyclers = recyclersByChunk.get(key);
            if (recyclers == null) {
                return;
            }

            recyclers.remove(recycler);
            if (recyclers.isEmpty()) {
                recyclersByChunk.remove(key);
            }
        }

        /**
         * An entry is stale if its block entity was removed, now reports a different level, or
         * sits in a position the level no longer has loaded.
         */
        private static boolean isStale(Level level, MatterOrbRecyclerBlockEntity recycler) {
            return recycler.isRemoved() || recycler.getLevel() != level || !level.isLoaded(recycler.getBlockPos());
        }

        private static long chunkKey(BlockPos pos) {
            // Shifting block coordinates right by 4 gives chunk coordinates: block (-1, y, 17)
            // becomes chunk (-1, 1), which ChunkPos.asLong then packs into one long.
            return ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
        }

        private static MatterOrbRecyclerBlockEntity.BoundContainer boundContainer(Level level, BlockPos pos) {
            // immutable() makes sure a mutable BlockPos passed in by the caller cannot change the
            // key after it is built.
            return new MatterOrbRecyclerBlockEntity.BoundContainer(level.dimension(), pos.immutable());
        }
    }
}

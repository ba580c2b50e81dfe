/*
 * Tracks the server-side suppressor block entities of each level and answers whether a position
 * falls inside any of their range boxes. Entries are added and removed by register and unregister,
 * and a level whose set becomes empty through unregister is dropped from the map. Unlike the
 * recycler index there is no chunk bucketing: contains tests every suppressor in the level. It
 * first purges entries that are removed or now report another level.
 */
package com.velrovan.matter_orb;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class MatterOrbSuppressorIndex {
    private static final Map<Level, Set<MatterOrbSuppressorBlockEntity>> SUPPRESSORS = new WeakHashMap<>();

    private MatterOrbSuppressorIndex() {
    }

    static void register(MatterOrbSuppressorBlockEntity suppressor) {
        Level level = suppressor.getLevel();
        if (level == null || level.isClientSide()) {
            return;
        }

        // Client levels are skipped, so contains is always false on the client.
        SUPPRESSORS.computeIfAbsent(level, ignored -> new HashSet<>()).add(suppressor);
    }

    static void unregister(MatterOrbSuppressorBlockEntity suppressor) {
        Level level = suppressor.getLevel();
        if (level == null) {
            return;
        }

        Set<MatterOrbSuppressorBlockEntity> suppressors = SUPPRESSORS.get(level);
        if (suppressors == null) {
            return;
        }

        suppressors.remove(suppressor);
        if (suppressors.isEmpty()) {
            SUPPRESSORS.remove(level);
        }
    }

    static boolean contains(Level level, Vec3 position) {
        // Levels with no suppressors return before any set is changed.
        Set<MatterOrbSuppressorBlockEntity> suppressors = SUPPRESSORS.getOrDefault(level, Collections.emptySet());
        if (suppressors.isEmpty()) {
            return false;
        }

        // The purge runs before the scan so that a broken or moved suppressor stops taking effect
        // on the next query.
        suppressors.removeIf(candidate -> candidate.isRemoved() || candidate.getLevel() != level);

        for (MatterOrbSuppressorBlockEntity suppressor : suppressors) {
            // The first range box that contains the position ends the search.
            if (suppressor.getRangeBox().contains(position)) {
                return true;
            }
        }

        return false;
    }
}

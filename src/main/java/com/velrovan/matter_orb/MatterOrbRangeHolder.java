/*
 * Contract for block entities whose working area is a box of adjustable size around a centre,
 * built by MatterOrbRanges.
 */
package com.velrovan.matter_orb;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

interface MatterOrbRangeHolder {
    BlockPos rangeCenter();

    int getRangeX();

    int getRangeY();

    int getRangeZ();

    void setRange(int x, int y, int z);

    default AABB getRangeBox() {
        return MatterOrbRanges.box(this);
    }
}

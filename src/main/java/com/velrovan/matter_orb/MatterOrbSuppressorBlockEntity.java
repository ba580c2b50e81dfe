/*
 * The suppressor block entity stores a three-axis range centred on its own position and keeps
 * itself listed in MatterOrbSuppressorIndex while it is in a level. setRange clamps each axis
 * through MatterOrbRanges and marks the entity for saving. On the server, setRange then triggers a
 * block update, whose packet carries the NBT from getUpdateTag, so the client copy follows.
 * saveAdditional and loadAdditional share the same three keys; loading falls back to the default
 * size when a key is missing and clamps the stored values.
 */
package com.velrovan.matter_orb;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MatterOrbSuppressorBlockEntity extends BlockEntity implements MatterOrbRangeHolder {
    /**
     * These keys are used both for saves and for client sync, and renaming one sends existing
     * ranges back to DEFAULT_SIZE on load.
     */
    private static final String RANGE_X_KEY = "RangeX";
    private static final String RANGE_Y_KEY = "RangeY";
    private static final String RANGE_Z_KEY = "RangeZ";

    /**
     * Starting at the default gives a new entity, or one loaded without the keys, a usable range.
     */
    private int rangeX = MatterOrbRanges.DEFAULT_SIZE;
    private int rangeY = MatterOrbRanges.DEFAULT_SIZE;
    private int rangeZ = MatterOrbRanges.DEFAULT_SIZE;

    public MatterOrbSuppressorBlockEntity(BlockPos pos, BlockState state) {
        super(MatterOrb.MATTER_ORB_SUPPRESSOR_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        // Registering when the entity gets a level ties index membership to the entity being in a
        // world; clearRemoved below registers again for an entity that is brought back after
        // removal.
        MatterOrbSuppressorIndex.register(this);
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        MatterOrbSuppressorIndex.register(this);
    }

    @Override
    public void setRemoved() {
        // Leaving the index on removal keeps it from listing a suppressor that is no longer in the
        // world.
        MatterOrbSuppressorIndex.unregister(this);
        super.setRemoved();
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
        // Each axis is clamped on its own, so an out-of-range request is corrected rather than
        // rejected.
        this.rangeX = MatterOrbRanges.clampSize(x);
        this.rangeY = MatterOrbRanges.clampSize(y);
        this.rangeZ = MatterOrbRanges.clampSize(z);
        setChanged();
        // The level is null before placement, and clients have nothing to send; on the server this
        // update is what sends getUpdatePacket to watching clients.
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        MatterOrb.debug(
                "Suppressor at [{}, {}, {}] range set to {}x{}x{}.",
                worldPosition.getX(),
                worldPosition.getY(),
                worldPosition.getZ(),
                this.rangeX,
                this.rangeY,
                this.rangeZ
        );
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt(RANGE_X_KEY, this.rangeX);
        tag.putInt(RANGE_Y_KEY, this.rangeY);
        tag.putInt(RANGE_Z_KEY, this.rangeZ);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The contains check keeps DEFAULT_SIZE for a missing key instead of getInt's 0, and
        // stored values go through clampSize just like setRange input.
        this.rangeX = tag.contains(RANGE_X_KEY) ? MatterOrbRanges.clampSize(tag.getInt(RANGE_X_KEY)) : MatterOrbRanges.DEFAULT_SIZE;
        this.rangeY = tag.contains(RANGE_Y_KEY) ? MatterOrbRanges.clampSize(tag.getInt(RANGE_Y_KEY)) : MatterOrbRanges.DEFAULT_SIZE;
        this.rangeZ = tag.contains(RANGE_Z_KEY) ? MatterOrbRanges.clampSize(tag.getInt(RANGE_Z_KEY)) : MatterOrbRanges.DEFAULT_SIZE;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The range is written into the update tag so clients receive it; without this the client
        // would keep the default sizes.
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }
}

// Stand-in for NeoForge's LivingDropsEvent: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.event.entity.living;

import java.util.Collection;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.ICancellableEvent;

// Posted when a living entity dies with its drops; the drops that remain are added afterwards unless cancelled.
public class LivingDropsEvent extends LivingEvent implements ICancellableEvent {
    private final Collection<ItemEntity> drops;

    public LivingDropsEvent(LivingEntity entity, Collection<ItemEntity> drops) {
        super(entity);
        this.drops = drops;
    }

    public Collection<ItemEntity> getDrops() {
        return drops;
    }
}

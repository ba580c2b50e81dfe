// Stand-in for Minecraft's LivingEntity (a plain mob): only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public class LivingEntity extends Entity {
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};

    // The stand-in's plain mob, as big as a zombie.
    public LivingEntity(Level level) {
        this(level, 0.6F, 1.95F, 1.74F);
    }

    protected LivingEntity(Level level, float width, float height, float eyeHeight) {
        super(level, width, height, eyeHeight);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands[hand.ordinal()];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands[hand.ordinal()] = stack;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    // Stand-in host: the mob dies dropping the given stacks, each as an item entity where it stands.
    public void die(List<ItemStack> loot) {
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : loot) {
            if (!stack.isEmpty()) {
                ItemEntity drop = new ItemEntity(level(), getX(), getY(), getZ(), stack.copy());
                drop.setDefaultPickUpDelay();
                drops.add(drop);
            }
        }
        dropAllDeathLoot(drops);
        remove(Entity.RemovalReason.KILLED);
    }

    // As NeoForge does with the captured drops: LivingDropsEvent, then each remaining drop joins the level.
    protected void dropAllDeathLoot(Collection<ItemEntity> drops) {
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, drops));
        if (!event.isCanceled()) {
            for (ItemEntity drop : new ArrayList<>(event.getDrops())) {
                level().addFreshEntity(drop);
            }
        }
    }
}

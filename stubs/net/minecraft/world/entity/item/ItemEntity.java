// Stand-in for Minecraft's ItemEntity: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

/**
 * A dropped stack that ages each tick and is picked up through playerTouch; unlike the game's item
 * entity, it never moves or merges with stacks nearby.
 */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private static final int INFINITE_LIFETIME = -32768;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private UUID thrower;
    private Entity cachedThrower;
    private UUID target;
    public int lifespan = LIFETIME;

    /**
     * The game gives a new item entity a random spin and a small random toss; this stub leaves it
     * still.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, 0.25F, 0.25F, 0.2125F);
        setPos(x, y, z);
        setItem(stack);
    }

    // Stand-in: the empty item entity a saved one is read into.
    public ItemEntity(Level level) {
        this(level, 0.0, 0.0, 0.0, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    @Override
    public Component getName() {
        return item.isEmpty() ? Component.translatable("entity.minecraft.item") : item.getHoverName();
    }

    public Entity getOwner() {
        if (cachedThrower != null && !cachedThrower.isRemoved()) {
            return cachedThrower;
        }
        if (thrower != null && level() instanceof ServerLevel serverLevel) {
            cachedThrower = serverLevel.getEntity(thrower);
            return cachedThrower;
        }
        return null;
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower.getUUID();
        this.cachedThrower = thrower;
    }

    public UUID getTarget() {
        return target;
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        pickupDelay = 0;
    }

    public void setNeverPickUp() {
        pickupDelay = INFINITE_PICKUP_DELAY;
    }

    public void setPickUpDelay(int pickupDelay) {
        this.pickupDelay = pickupDelay;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setUnlimitedLifetime() {
        age = INFINITE_LIFETIME;
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) {
            pickupDelay--;
        }
        if (age != INFINITE_LIFETIME) {
            age++;
        }
        // NeoForge posts an ItemExpireEvent before this discard, and that event can lengthen the
        // lifespan; this stub discards at once.
        if (!level().isClientSide() && age >= lifespan) {
            discard();
        }
    }

    // The game's pickup, with NeoForge's ItemEntityPickupEvent.Pre: FALSE stops it, TRUE skips the delay and target checks.
    public void playerTouch(Player player) {
        if (level().isClientSide()) {
            return;
        }
        ItemEntityPickupEvent.Pre event = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this));
        TriState canPickup = event.getCanPickup();
        if (canPickup.isFalse()) {
            return;
        }
        ItemStack stack = getItem();
        int count = stack.getCount();
        boolean allowed = pickupDelay == 0 && (target == null || target.equals(player.getUUID())) || canPickup.isTrue();
        // After a successful add, the game also plays the pickup animation, awards stats and posts
        // ItemEntityPickupEvent.Post; this stub does none of these.
        if (allowed && player.getInventory().add(stack)) {
            int taken = count - stack.getCount();
            if (stack.isEmpty()) {
                discard();
                stack.setCount(taken);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        tag.putInt("Lifespan", lifespan);
        if (thrower != null) {
            tag.putUUID("Thrower", thrower);
        }
        if (target != null) {
            tag.putUUID("Owner", target);
        }
        if (!item.isEmpty()) {
            tag.put("Item", item.save(level().registryAccess()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) {
            pickupDelay = tag.getShort("PickupDelay");
        }
        if (tag.contains("Lifespan")) {
            lifespan = tag.getInt("Lifespan");
        }
        thrower = tag.hasUUID("Thrower") ? tag.getUUID("Thrower") : null;
        cachedThrower = null;
        target = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        if (tag.contains("Item", Tag.TAG_COMPOUND)) {
            setItem(ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item")));
        } else {
            setItem(ItemStack.EMPTY);
        }
        if (item.isEmpty()) {
            discard();
        }
    }
}

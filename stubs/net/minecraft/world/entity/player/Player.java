// Stand-in for Minecraft's Player: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.EntityCapability;
import net.neoforged.neoforge.items.wrapper.PlayerInvWrapper;

/**
 * Hands read and write the selected hotbar slot and the off-hand slot; unlike the game's player,
 * this one has no game mode or food data.
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory;
    private final Abilities abilities;
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    private float exhaustion;

    // shareWith: the stand-in's client player holds the server player's inventory and abilities.
    protected Player(Level level, GameProfile gameProfile, Player shareWith) {
        super(level, 0.6F, 1.8F, 1.62F);
        this.gameProfile = gameProfile;
        this.inventory = shareWith == null ? new Inventory(this) : shareWith.getInventory();
        this.abilities = shareWith == null ? new Abilities() : shareWith.getAbilities();
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        setUUID(gameProfile.getId());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Component getDisplayName() {
        return getName();
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            if (Inventory.isHotbarSlot(inventory.selected)) {
                inventory.items.set(inventory.selected, stack);
            }
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    /**
     * The game decides this by game mode; this stub reads the instabuild ability.
     */
    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /**
     * Always false in this stub; the game compares the level asked for with the player's
     * permission level.
     */
    public boolean hasPermissions(int level) {
        return false;
    }

    public void causeFoodExhaustion(float amount) {
        if (!abilities.invulnerable && !level().isClientSide()) {
            exhaustion = Math.min(exhaustion + amount, 40.0F);
        }
    }

    // The game shows it in the chat or above the hotbar; the stand-in prints it.
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[Action bar] " : "[Chat] ") + message.getString());
    }

    // NeoForge's player capability: ENTITY answers with main, armour and off-hand slots; nothing else answers.
    @Override
    @SuppressWarnings("unchecked")
    public <T, C> T getCapability(EntityCapability<T, C> capability, C context) {
        if (capability == Capabilities.ItemHandler.ENTITY) {
            return (T) new PlayerInvWrapper(inventory);
        }
        return super.getCapability(capability, context);
    }

    // The game's Player.drop: an item entity at the eyes (less 0.3) with a pick-up delay of 40, owned when thrown.
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        // The game also gives the entity a throw velocity, along the look direction or at random
        // when dropAround is set; this stub leaves it still.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3F, getZ(), stack);
        entity.setPickUpDelay(40);
        if (includeThrowerName) {
            entity.setThrower(this);
        }
        return entity;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        abilities.addSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        abilities.loadSaveData(tag);
    }
}

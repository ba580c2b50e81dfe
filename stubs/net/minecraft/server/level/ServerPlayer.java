// Stand-in for Minecraft's ServerPlayer: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile, null);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean hasPermissions(int level) {
        return level <= 4;
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()), serverLevel(), 4,
                getName().getString(), getDisplayName(), server, this);
    }

    // The client's player follows: position, facing, sneaking (and the client level when the dimension changed).
    public void syncClient() {
        LocalPlayer localPlayer = server == null ? null : server.getLocalPlayer();
        if (localPlayer == null) {
            return;
        }
        if (!localPlayer.level().dimension().equals(level().dimension())) {
            server.connectClient();
            return;
        }
        localPlayer.copyFrom(this);
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        syncClient();
    }

    @Override
    public void setShiftKeyDown(boolean shiftKeyDown) {
        super.setShiftKeyDown(shiftKeyDown);
        syncClient();
    }

    @Override
    public void lookAt(Vec3 target) {
        super.lookAt(target);
        syncClient();
    }

    // Moves the player, into another level if need be (it joins that level again).
    public void teleportTo(ServerLevel newLevel, double x, double y, double z) {
        if (newLevel == level()) {
            teleportTo(x, y, z);
            return;
        }
        remove(Entity.RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        setLevel(newLevel);
        super.setPos(x, y, z);
        newLevel.addNewPlayer(this);
        syncClient();
    }

    // The game's ServerPlayer.drop: tosses the selected stack (or one item of it).
    public boolean drop(boolean fullStack) {
        ItemStack selected = getInventory().getSelected();
        if (selected.isEmpty()) {
            return false;
        }
        ItemStack removed = getInventory().removeFromSelected(fullStack);
        inventoryMenu.broadcastChanges();
        return tossItem(removed) != null;
    }

    // NeoForge's CommonHooks.onPlayerTossEvent: the thrown item entity, ItemTossEvent, then it joins the level.
    private ItemEntity tossItem(ItemStack stack) {
        ItemEntity item = drop(stack, false, true);
        if (item == null) {
            return null;
        }
        ItemTossEvent event = NeoForge.EVENT_BUS.post(new ItemTossEvent(item, this));
        if (event.isCanceled()) {
            return null;
        }
        level().addFreshEntity(event.getEntity());
        return event.getEntity();
    }

    // Dying: every stack of the inventory as an item entity, LivingDropsEvent, then each remaining drop joins.
    public void die() {
        System.out.println("[Chat] " + getName().getString() + " died");
        List<ItemEntity> drops = new ArrayList<>();
        for (List<ItemStack> list : List.of(getInventory().items, getInventory().armor, getInventory().offhand)) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    list.set(i, ItemStack.EMPTY);
                    drops.add(drop(stack, true, false));
                }
            }
        }
        inventoryMenu.broadcastChanges();
        dropAllDeathLoot(drops);
    }

    // Right-clicking an entity with one hand: EntityInteract (a cancelled one gives its result), then the entity's own.
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        return target.interact(this, hand);
    }

    // Stand-in host: right-clicking an entity tries the main hand, then the off hand.
    public InteractionResult interactOn(Entity target) {
        syncClient();
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = interactOn(target, hand);
            if (result.consumesAction()) {
                return result;
            }
        }
        return InteractionResult.PASS;
    }
}

/*
 * Server-side NeoForge event handlers that gather loose item entities into Matter Orb entities and
 * move items back out of them. Freshly joining items are handled at the highest-priority join
 * event: they are absorbed straight into a nearby orb, let through, or held back in per-level grid
 * buckets. onServerTick flushes those buckets after each tick, creating or filling orbs and
 * re-adding leftovers under a one-shot UUID marker. Each item entity tick then runs orb upkeep
 * (expiry glow, export, merging, absorption) or loose-item grouping, and mob or player death drops
 * are captured before they spawn. Block breaks drain containers into orbs before the block goes
 * and roll the drain back when capture can't be whole, while tool clicks pick up, destroy or
 * disassemble orbs behind two-step confirmations kept in per-player maps.
 */
package com.velrovan.matter_orb;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * Driver for natural captures, player pickup handling, and capability-based container draining.
 */
public class MatterOrbEvents {
    /**
     * Confirmation window in game ticks, shared by destroy, disassemble and suppressed
     * container-break confirmations. A second click counts only if it lands strictly after the
     * tick the request was recorded and no later than 200 ticks after it. onServerTick drops
     * records once their expiry tick is reached.
     */
    private static final int DISASSEMBLE_CONFIRM_TICKS = 200;
    /**
     * Scoreboard team names, one per glow colour. An entity's glow outline takes its team colour,
     * so updateExpiryGlow moves each orb into the team whose colour matches its current expiry
     * stage.
     */
    private static final String EXPIRY_TEAM_SAFE = "mo_exp_safe";
    private static final String EXPIRY_TEAM_PROTECTED = "mo_exp_prot";
    private static final String EXPIRY_TEAM_TEMPORARY = "mo_exp_temp";
    private static final String EXPIRY_TEAM_WARN = "mo_exp_warn";
    private static final String EXPIRY_TEAM_URGENT = "mo_exp_urgent";
    private static final String EXPIRY_TEAM_DANGER = "mo_exp_danger";
    private static final String EXPIRY_TEAM_FLASH = "mo_exp_flash";
    /**
     * Pending confirmations keyed by player UUID, one record per player for each kind. A new
     * request from the same player replaces the old one, and the matching action clears it.
     */
    private static final Map<UUID, DisassembleConfirmation> DISASSEMBLE_CONFIRMATIONS = new HashMap<>();
    private static final Map<UUID, DisassembleConfirmation> DESTROY_CONFIRMATIONS = new HashMap<>();
    private static final Map<UUID, ContainerBreakConfirmation> CONTAINER_BREAK_CONFIRMATIONS = new HashMap<>();
    /**
     * Per level, maps a block position packed with BlockPos.asLong to the game time of the last
     * logged capture warning there. preventUnsafeContainerBreak uses it to throttle log lines.
     * Weak keys let a level's entries go once nothing else holds the Level.
     */
    private static final Map<Level, Map<Long, Long>> CONTAINER_WARNING_TICKS = new WeakHashMap<>();
    /**
     * Joining items whose join was cancelled and that now wait for flushPendingJoinItems, grouped
     * by level and then by grid cell plus temporary flag. These entities are not in the world
     * until the flush re-adds them or an orb absorbs them.
     */
    private static final Map<Level, Map<JoinBucketKey, Deque<ItemEntity>>> JOIN_PENDING_ITEMS = new HashMap<>();
    /**
     * Orbs created or seen joining during the current tick, one per grid cell and kind. Later
     * buckets in the same flush can fill an orb that may not yet appear in entity queries.
     * onServerTick clears the map after each flush.
     */
    private static final Map<Level, Map<JoinBucketKey, ItemEntity>> JOIN_CREATED_ORBS = new HashMap<>();
    /**
     * UUIDs of items the flush is re-adding to the level. onEntityJoinLevel removes the marker and
     * lets such an item join uncaptured once, which keeps it from being queued again. Leftover
     * markers are cleared every server tick.
     */
    private static final Set<UUID> JOIN_FLUSHING_ITEMS = new HashSet<>();
    /**
     * UUIDs that captureFreshItemEntity has already let through. The following join event consumes
     * the marker instead of evaluating the item a second time. Cleared every server tick.
     */
    private static final Set<UUID> EARLY_ADD_PROCESSED_ITEMS = new HashSet<>();
    /**
     * Per-server-tick flush budgets: at most 2048 queued entities and 64 buckets. Anything beyond
     * that stays queued for later ticks.
     */
    private static final int JOIN_FLUSH_ENTITY_BUDGET = 2048;
    private static final int JOIN_FLUSH_BUCKET_BUDGET = 64;
    /**
     * Containers reporting more slots than this are refused with SLOT_LIMIT before any slot is
     * read.
     */
    private static final int MAX_DIRECT_CONTAINER_CAPTURE_SLOTS = 4096;
    private static final int MAX_DIRECT_CONTAINER_CAPTURE_TEMPORARY_ORBS = 16;
    /**
     * Handlers with 27 or more slots count as large. Inside a suppressor, breaking one needs a
     * confirmation even when its contents would not trigger capture.
     */
    private static final int LARGE_CONTAINER_SLOT_THRESHOLD = 27;
    /**
     * Total extractItem calls allowed across all slots when draining a handler that cannot be set
     * directly. Running out before the handler is empty makes the drain incomplete.
     */
    private static final int MAX_DIRECT_CONTAINER_CAPTURE_EXTRACTIONS = 256;

    /**
     * Runs at HIGHEST priority, so the capture decision is made before other listeners see the
     * item. Cancelling the event keeps the entity out of the level; a queued item returns later
     * only through the flush. The two marker checks come first so that items already decided, or
     * being replayed, are not evaluated again.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof ItemEntity itemEntity) || itemEntity.level().isClientSide()) {
            return;
        }
        // remove both tests and consumes the marker, so a later join of the same UUID is evaluated
        // normally.
        if (EARLY_ADD_PROCESSED_ITEMS.remove(itemEntity.getUUID())) {
            return;
        }
        if (JOIN_FLUSHING_ITEMS.remove(itemEntity.getUUID())) {
            return;
        }
        // True means the item was fully absorbed into an orb or queued in a pending bucket; either
        // way it must not enter the level now.
        if (captureFreshItemEntity(itemEntity)) {
            event.setCanceled(true);
        }
    }

    /**
     * Returns true when the caller must keep the item out of the level. The checks run in order:
     * client items, replays and orbs pass; player drops are marked; items that are disabled or not
     * absorbable pass; THRESHOLD-mode player drops pass and are left for tickLooseItem; player
     * drops whose mode forbids threshold capture may only be absorbed into an existing orb;
     * everything else is queued. Every false return records the UUID in EARLY_ADD_PROCESSED_ITEMS,
     * so the join event that follows lets the item through without a second evaluation.
     */
    public static boolean captureFreshItemEntity(ItemEntity itemEntity) {
        if (itemEntity.level().isClientSide() || JOIN_FLUSHING_ITEMS.contains(itemEntity.getUUID())) {
            EARLY_ADD_PROCESSED_ITEMS.add(itemEntity.getUUID());
            return false;
        }

        // An orb entering the world is never absorbed. It is refreshed and remembered so a flush
        // in this same tick can fill it instead of making a new orb in the same cell.
        if (MatterOrbStorage.isMatterOrb(itemEntity)) {
            MatterOrbStorage.refreshOrbEntity(itemEntity);
            rememberJoinCreatedOrb(itemEntity);
            EARLY_ADD_PROCESSED_ITEMS.add(itemEntity.getUUID());
            return false;
        }

        // A player-owned item is marked with the owner's sneak state. An item that only has a
        // target set is also marked as a player drop, through the overload without that flag.
        if (itemEntity.getOwner() instanceof Player owner) {
            MatterOrbStorage.markPlayerDrop(itemEntity, owner.isShiftKeyDown());
        } else if (itemEntity.getTarget() != null) {
            MatterOrbStorage.markPlayerDrop(itemEntity);
        }

        // Nothing is captured when the mod or early capture is disabled, or when
        // canAbsorbJoiningItem rejects the item for its drop kind and the current mode.
        if (!Config.ENABLED.get() || !Config.earlyCaptureDrops() || !canAbsorbJoiningItem(itemEntity)) {
            EARLY_ADD_PROCESSED_ITEMS.add(itemEntity.getUUID());
            return false;
        }

        // A direct death drop is one marked as a player death drop while death-drop capture is
        // enabled. Such drops skip every player-drop mode gate below.
        boolean directPlayerDeathDrop = isDirectPlayerDeathDrop(itemEntity);
        boolean delayedPlayerDrop = MatterOrbStorage.isPlayerDrop(itemEntity)
            && !directPlayerDeathDrop
            && Config.playerDropCaptureMode() == Config.PlayerDropCaptureMode.THRESHOLD;
        // In THRESHOLD mode, player drops join the level loose. If an orb of the same kind is in
        // range, the drop's absorb delay starts now so that orb only takes it later.
        if (delayedPlayerDrop) {
            if (hasNearbyExistingOrb(itemEntity)) {
                MatterOrbStorage.ensureExistingOrbAbsorbDelay(itemEntity);
            }
            EARLY_ADD_PROCESSED_ITEMS.add(itemEntity.getUUID());
            return false;
        }

        // When the mode does not allow threshold capture for this drop, the drop is never queued
        // to form a new orb. It can only be absorbed directly into the nearest existing orb.
        if (MatterOrbStorage.isPlayerDrop(itemEntity)
            && !directPlayerDeathDrop
            && !allowsPlayerDropThresholdCapture(itemEntity)) {
            // True only if the item was consumed completely. A partly absorbed item still joins,
            // carrying its remaining count.
            boolean absorbed = tryAbsorbJoiningItemIntoNearbyOrb(itemEntity);
            if (!absorbed) {
                EARLY_ADD_PROCESSED_ITEMS.add(itemEntity.getUUID());
            }
            return absorbed;
        }

        // All remaining items are queued and the join is cancelled. The flush at the end of the
        // tick either absorbs them or re-adds them.
        captureJoiningItem(itemEntity);
        return true;
    }

    /**
     * Drops of a non-player entity go through early capture while they are still in the drop list,
     * so they can spawn as orbs. For a player death, each drop is marked as a death drop first,
     * whether or not death-drop capture is enabled. When capture is enabled, the direct-death flag
     * sets the trigger to a single drop.
     */
    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        boolean playerDrops = event.getEntity() instanceof Player;
        if (!playerDrops) {
            earlyCaptureDrops(event.getDrops(), event.getEntity().level(), event.getEntity().position(), false, "living");
            return;
        }

        for (ItemEntity itemEntity : event.getDrops()) {
            MatterOrbStorage.markPlayerDeathDrop(itemEntity);
        }
        if (Config.capturePlayerDeathDrops()) {
            earlyCaptureDrops(event.getDrops(), event.getEntity().level(), event.getEntity().position(), true, true, "player_death");
        }
    }

    @SubscribeEvent
    public void onBlockDrops(BlockDropsEvent event) {
        // Container capture is handled in onBlockBreak.
    }

    /**
     * Forgets the per-level join queues, remembered orbs and recycler index of an unloading level.
     * Items still queued for that level are dropped from the queue without being re-added.
     */
    @SubscribeEvent
    public void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof Level level) {
            JOIN_PENDING_ITEMS.remove(level);
            JOIN_CREATED_ORBS.remove(level);
            MatterOrbRecyclerIndex.clear(level);
        }
    }

    /**
     * A tossed orb gets its automatic transfer delayed by the configured player-drop delay, so the
     * thrower does not receive it straight back. Any other tossed item is marked as a player drop
     * together with the thrower's sneak state.
     */
    @SubscribeEvent
    public void onItemToss(ItemTossEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (MatterOrbStorage.isMatterOrb(event.getEntity())) {
            MatterOrbStorage.refreshOrbEntity(event.getEntity());
            MatterOrbStorage.delayAutomaticTransfer(event.getEntity(), Config.playerDropTransferDelay());
        } else {
            MatterOrbStorage.markPlayerDrop(event.getEntity(), event.getPlayer().isShiftKeyDown());
        }
    }

    /**
     * Runs at LOWEST priority and skips cancelled events, so it only acts on breaks that other
     * handlers allowed. On a full capture it cancels the event and removes the block itself,
     * keeping vanilla from dropping the already-drained contents. On any refusal it cancels the
     * break and leaves the container as it was. Each path that lets the break continue also clears
     * recycler bindings at the position.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled()
            || !(event.getLevel() instanceof Level level)
            || level.isClientSide()) {
            return;
        }
        if (!Config.ENABLED.get() || !Config.earlyCaptureDrops()) {
            MatterOrbRecyclerIndex.removeBindingsAt(level, event.getPos());
            return;
        }

        // The state is read before the break, while the block and its block entity still exist.
        BlockState state = level.getBlockState(event.getPos());
        if (!state.hasBlockEntity()) {
            MatterOrbRecyclerIndex.removeBindingsAt(level, event.getPos());
            return;
        }

        IItemHandler handler = findBreakContainerHandler(level, event.getPos(), state);
        if (handler == null) {
            MatterOrbRecyclerIndex.removeBindingsAt(level, event.getPos());
            return;
        }
        // A large container inside a suppressor needs the two-step confirmation regardless of its
        // contents. Once confirmed, the break goes ahead without capture and the contents drop
        // normally.
        if (isSuppressedAt(level, Vec3.atCenterOf(event.getPos())) && isLargeContainer(handler)) {
            if (!confirmSuppressedContainerBreak(event, level)) {
                return;
            }
            MatterOrbRecyclerIndex.removeBindingsAt(level, event.getPos());
            return;
        }

        // A container bound to a recycler whose handler cannot be set slot by slot is refused
        // outright, before any extraction is attempted.
        boolean boundToRecycler = MatterOrbRecyclerIndex.hasBindingAt(level, event.getPos());
        if (boundToRecycler && !(handler instanceof IItemHandlerModifiable)) {
            preventUnsafeContainerBreak(event, ContainerCaptureFailure.UNSUPPORTED_HANDLER);
            return;
        }

        // A container that is empty or below both trigger counts breaks normally. An unsafe
        // assessment counts as triggered, so it reaches the safe check below and is refused.
        ContainerCaptureAssessment assessment = assessContainerCapture(handler);
        if (!assessment.triggered()) {
            MatterOrbRecyclerIndex.removeBindingsAt(level, event.getPos());
            return;
        }
        // A smaller container whose contents would trigger capture also needs confirmation inside
        // a suppressor. Once confirmed, it breaks without capture.
        if (isSuppressedAt(level, Vec3.atCenterOf(event.getPos()))) {
            if (!confirmSuppressedContainerBreak(event, level)) {
                return;
            }
            MatterOrbRecyclerIndex.removeBindingsAt(level, event.getPos());
            return;
        }
        if (!assessment.safe()) {
            preventUnsafeContainerBreak(event, assessment.reason());
            return;
        }

        // extractedItems is the total item count of everything drained. Zero means nothing was
        // taken, so the break proceeds as vanilla.
        DrainResult drainResult = drainContainer(handler);
        long extractedItems = MatterOrbMath.countStacks(drainResult.stacks());
        if (extractedItems <= 0L) {
            MatterOrbRecyclerIndex.removeBindingsAt(level, event.getPos());
            return;
        }
        // An incomplete drain puts back what it took and refuses the break with EXTRACTION_LIMIT.
        if (!drainResult.complete()) {
            restoreDrain(handler, drainResult);
            preventUnsafeContainerBreak(event, ContainerCaptureFailure.EXTRACTION_LIMIT);
            return;
        }

        // The orbs are placed at the block centre and have already absorbed the stacks, but they
        // are not in the level yet. A failure below can discard them without any entity appearing.
        List<ItemEntity> capturedOrbs = createOrbsForStacks(
            level,
            event.getPos().getX() + 0.5,
            event.getPos().getY() + 0.5,
            event.getPos().getZ() + 0.5,
            drainResult.stacks()
        );
        long absorbed = capturedOrbs.stream().mapToLong(MatterOrbStorage::getStoredCount).sum();
        // Success requires the orbs to hold exactly the drained count. For example, 300 drained
        // items need orbs storing 300. Only then are the orbs spawned and the block removed by
        // hand.
        if (absorbed == extractedItems && !capturedOrbs.isEmpty()) {
            for (ItemEntity orb : capturedOrbs) {
                level.addFreshEntity(orb);
            }
            MatterOrbRecyclerIndex.removeBindingsAt(level, event.getPos());
            finishCapturedContainerBreak(event, level, event.getPos());
            MatterOrb.debug(
                "Captured {} item(s) into {} Matter Orb entity/entities directly from container at [{}, {}, {}] before block drops were spawned.",
                absorbed,
                capturedOrbs.size(),
                event.getPos().getX(),
                event.getPos().getY(),
                event.getPos().getZ()
            );
            return;
        }

        // If capacity fell short, the orbs' storage is freed, the container is restored and the
        // break is refused with CAPACITY_LIMIT.
        for (ItemEntity orb : capturedOrbs) {
            MatterOrbStorage.removeEntityStorage(orb);
        }
        restoreDrain(handler, drainResult);
        preventUnsafeContainerBreak(event, ContainerCaptureFailure.CAPACITY_LIMIT);
    }

    /**
     * Checks a container in one pass without changing it. Each non-empty slot is sized as entities
     * = ceil(count / maxStackSize), so 100 items of a 64-size stack count as (100 + 63) / 64 = 2
     * entities. Unstackable items going to temporary orbs are capped at 65536 in total. Stackable
     * items are capped by the number of distinct item-and-component types and by the total item
     * count. Capture triggers when either group's entity count reaches its own trigger.
     */
    private static ContainerCaptureAssessment assessContainerCapture(IItemHandler handler) {
        int slots = handler.getSlots();
        if (slots <= 0) {
            return ContainerCaptureAssessment.NOT_TRIGGERED;
        }
        if (slots > MAX_DIRECT_CONTAINER_CAPTURE_SLOTS) {
            return ContainerCaptureAssessment.unsafe(ContainerCaptureFailure.SLOT_LIMIT, true);
        }

        // Saturated sums keep huge counts from overflowing and passing the limit checks.
        long stackableEntities = 0L;
        long temporaryEntities = 0L;
        long stackableItems = 0L;
        long temporaryItems = 0L;
        Map<Integer, List<ItemStack>> stackablePrototypeIndex = new HashMap<>();
        int stackablePrototypeCount = 0;
        boolean hasContents = false;
        for (int slot = 0; slot < slots; slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            hasContents = true;
            // max(1, ...) makes a slot that reports zero count or stack size still count as one
            // item in one entity.
            int count = Math.max(1, stack.getCount());
            int maxStackSize = Math.max(1, stack.getMaxStackSize());
            long entities = ((long) count + maxStackSize - 1L) / maxStackSize;
            if (MatterOrbStorage.isUnstackableForTemporaryOrb(stack)) {
                temporaryEntities = MatterOrbMath.saturatedAdd(temporaryEntities, entities);
                temporaryItems = MatterOrbMath.saturatedAdd(temporaryItems, count);
                if (temporaryItems > 65536L) {
                    return ContainerCaptureAssessment.unsafe(ContainerCaptureFailure.TEMPORARY_ORB_LIMIT, true);
                }
            } else {
                stackableEntities = MatterOrbMath.saturatedAdd(stackableEntities, entities);
                stackableItems = MatterOrbMath.saturatedAdd(stackableItems, count);
                // Only the first stack of each distinct item and components raises the type count.
                // Two slots of the same cobblestone count as one type.
                if (isNewStackablePrototype(stackablePrototypeIndex, stack)) {
                    stackablePrototypeCount++;
                    if (stackablePrototypeCount > Config.maxStoredStacks()) {
                        return ContainerCaptureAssessment.unsafe(ContainerCaptureFailure.CAPACITY_LIMIT, true);
                    }
                }
                if (stackableItems > Config.maxStoredItems()) {
                    return ContainerCaptureAssessment.unsafe(ContainerCaptureFailure.CAPACITY_LIMIT, true);
                }
            }
        }

        // Example with a stackable trigger of 8: a chest holding 5 stacks of stone and 3 of dirt
        // yields 8 stackable entities and triggers, while 7 would not.
        boolean triggered = temporaryEntities >= Config.orbTriggerItemEntities(true)
            || stackableEntities >= Config.orbTriggerItemEntities(false);
        if (!triggered) {
            return ContainerCaptureAssessment.notTriggered(hasContents);
        }
        return ContainerCaptureAssessment.SAFE;
    }

    /**
     * Groups prototypes by the item-and-components hash and settles hash collisions with
     * isSameItemSameComponents. Returns true and stores a single-count copy for a stack not seen
     * before; the copy keeps later changes to the container's stack from affecting the index.
     */
    private static boolean isNewStackablePrototype(Map<Integer, List<ItemStack>> prototypes, ItemStack stack) {
        int hash = ItemStack.hashItemAndComponents(stack);
        List<ItemStack> bucket = prototypes.computeIfAbsent(hash, ignored -> new ArrayList<>());
        for (ItemStack prototype : bucket) {
            if (ItemStack.isSameItemSameComponents(prototype, stack)) {
                return false;
            }
        }
        bucket.add(stack.copyWithCount(1));
        return true;
    }

    private static boolean isLargeContainer(IItemHandler handler) {
        return handler.getSlots() >= LARGE_CONTAINER_SLOT_THRESHOLD;
    }

    /**
     * Cancels the break and shows an action-bar notice to the breaking player, if there is one. It
     * then logs a warning, limited to once per 40 ticks for each block position.
     */
    private static void preventUnsafeContainerBreak(BlockEvent.BreakEvent event, ContainerCaptureFailure reason) {
        event.setCanceled(true);
        Player player = event.getPlayer();
        if (player != null) {
            player.displayClientMessage(Component.translatable("message.matterorb.container_capture_blocked"), true);
        }

        Level level = (Level) event.getLevel();
        long now = level.getGameTime();
        long key = event.getPos().asLong();
        Map<Long, Long> warningTicks = CONTAINER_WARNING_TICKS.computeIfAbsent(level, ignored -> new HashMap<>());
        // The default of now - 40 lets the first warning at a position through: now - (now - 40) =
        // 40, which is not below 40. A second refusal 10 ticks later gives 10 < 40 and is not
        // logged.
        long lastWarning = warningTicks.getOrDefault(key, now - 40L);
        if (now - lastWarning < 40L) {
            return;
        }
        warningTicks.put(key, now);

        MatterOrb.LOGGER.warn(
            "[Matter Orb] Prevented unsafe direct capture while breaking container at [{}, {}, {}]: {}.",
            event.getPos().getX(),
            event.getPos().getY(),
            event.getPos().getZ(),
            reason
        );
    }

    /**
     * Two-step break inside a suppressor. The first attempt records dimension, position and tick,
     * cancels, and shows a yellow prompt. A second attempt on the same block in a later tick
     * within the window returns true and clears the record. A break at another block replaces the
     * pending record, and a break with no player is always cancelled.
     */
    private static boolean confirmSuppressedContainerBreak(BlockEvent.BreakEvent event, Level level) {
        Player player = event.getPlayer();
        if (player == null) {
            event.setCanceled(true);
            return false;
        }

        UUID playerId = player.getUUID();
        long now = level.getGameTime();
        ContainerBreakConfirmation confirmation = CONTAINER_BREAK_CONFIRMATIONS.get(playerId);
        // matches needs now > createdAtTick, so a second break event in the same tick cannot
        // confirm.
        if (confirmation != null && confirmation.matches(level.dimension(), event.getPos(), now)) {
            CONTAINER_BREAK_CONFIRMATIONS.remove(playerId);
            MatterOrb.debug(
                "Confirmed breaking large container at [{}, {}, {}] inside a suppressor for {}.",
                event.getPos().getX(),
                event.getPos().getY(),
                event.getPos().getZ(),
                player.getGameProfile().getName()
            );
            return true;
        }

        CONTAINER_BREAK_CONFIRMATIONS.put(
            playerId,
            new ContainerBreakConfirmation(level.dimension(), event.getPos().immutable(), now, now + DISASSEMBLE_CONFIRM_TICKS)
        );
        event.setCanceled(true);
        player.displayClientMessage(
            Component.translatable("message.matterorb.suppressor_container_confirm")
                .withStyle(ChatFormatting.YELLOW),
            true
        );
        MatterOrb.debug(
            "Requested confirmation before breaking large container at [{}, {}, {}] inside a suppressor for {}.",
            event.getPos().getX(),
            event.getPos().getY(),
            event.getPos().getZ(),
            player.getGameProfile().getName()
        );
        return false;
    }

    /**
     * Performs the break by hand after a capture. It cancels the event, drops the block's own
     * resources (the inventory is already empty), applies exhaustion and tool wear, plays level
     * event 2001 and removes the block. If the block is already air, it only cancels.
     */
    private static void finishCapturedContainerBreak(BlockEvent.BreakEvent event, Level level, BlockPos pos) {
        Player player = event.getPlayer();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            event.setCanceled(true);
            return;
        }

        event.setCanceled(true);
        // Players with infinite materials get no drops, exhaustion or tool wear. Drops use a copy
        // of the held tool and are worked out before mineBlock damages the real stack. They only
        // happen when the tool can harvest the block.
        if (!player.hasInfiniteMaterials() && state.canHarvestBlock(level, pos, player)) {
            Block.dropResources(state, level, pos, level.getBlockEntity(pos), player, player.getMainHandItem().copy());
        }
        if (!player.hasInfiniteMaterials()) {
            player.causeFoodExhaustion(0.005F);
            player.getMainHandItem().mineBlock(level, state, pos, player);
        }
        // 2001: block break particles and sound
        level.levelEvent(player, 2001, pos, Block.getId(state));
        // false is the isMoving flag, marking this as an ordinary removal rather than a piston
        // move.
        level.removeBlock(pos, false);
    }

    /**
     * Right-clicking an orb entity directly with one of the three tools uses the tool on it.
     * Cancelling with SUCCESS stops the normal entity interaction.
     */
    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (!isOrbTool(event.getItemStack())) {
            return;
        }

        if (!(event.getTarget() instanceof ItemEntity itemEntity) || !MatterOrbStorage.isMatterOrb(itemEntity)) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        useMatterOrbTool(event.getEntity(), event.getHand(), event.getItemStack(), itemEntity);
    }

    /**
     * Right-clicking in the air with a tool searches for an orb along the view ray within 6
     * blocks. When none is found, the player sees a notice and the item use is not cancelled.
     */
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (!isOrbTool(event.getItemStack())) {
            return;
        }

        ItemEntity orb = findLookedAtOrb(event.getEntity(), 6.0);
        if (orb == null) {
            event.getEntity().displayClientMessage(Component.translatable("message.matterorb.tool.not_found"), true);
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        useMatterOrbTool(event.getEntity(), event.getHand(), event.getItemStack(), orb);
    }

    /**
     * On a block whose block entity is a MatterOrbRangeHolder, using any held item other than the
     * wrench or an orb tool is swallowed, unless the player sneaks or the hand is empty. After
     * that, a tool uses the orb in view; when no orb is found, the block interaction proceeds
     * normally.
     */
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (event.getLevel().getBlockEntity(event.getPos()) instanceof MatterOrbRangeHolder
            && !event.getEntity().isShiftKeyDown()
            && !event.getItemStack().isEmpty()
            && !event.getItemStack().is(MatterOrb.MATTER_ORB_WRENCH.get())
            && !isOrbTool(event.getItemStack())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        if (!isOrbTool(event.getItemStack())) {
            return;
        }

        ItemEntity orb = findLookedAtOrb(event.getEntity(), 6.0);
        if (orb == null) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        useMatterOrbTool(event.getEntity(), event.getHand(), event.getItemStack(), orb);
    }

    /**
     * Callers have already checked isOrbTool, so anything that is neither destroyer nor
     * disassembler is the picker.
     */
    private static void useMatterOrbTool(Player player, InteractionHand hand, ItemStack tool, ItemEntity itemEntity) {
        if (isOrbDestroyer(tool)) {
            destroyMatterOrb(player, itemEntity);
        } else if (isOrbDisassembler(tool)) {
            disassembleMatterOrb(player, itemEntity);
        } else {
            retrieveMatterOrb(player, hand, itemEntity);
        }
    }

    /**
     * The stored count is read before the entity is turned into an item stack, so the log can
     * report it. The entity is discarded and inventories are synced only after the stack fits
     * completely; otherwise the orb stays in the world.
     */
    private static void retrieveMatterOrb(Player player, InteractionHand hand, ItemEntity itemEntity) {
        long storedCount = MatterOrbStorage.getStoredCount(itemEntity);
        ItemStack orbStack = MatterOrbStorage.createDebugPickedOrbStack(itemEntity);
        if (!insertPickedOrb(player, orbStack)) {
            player.displayClientMessage(Component.translatable("message.matterorb.picker.inventory_full"), true);
            MatterOrb.debug(
                "{} could not pick up Matter Orb {} because no compatible player inventory handler had room; the picker was preserved.",
                player.getGameProfile().getName(),
                itemEntity.getUUID()
            );
            return;
        }

        MatterOrbInventorySync.broadcast(player);
        itemEntity.discard();
        player.displayClientMessage(Component.translatable("message.matterorb.picker.picked"), true);
        MatterOrb.debug(
            "{} picked up Matter Orb {} with debug picker. Stored items: {}.",
            player.getGameProfile().getName(),
            itemEntity.getUUID(),
            storedCount
        );
    }

    /**
     * Success requires the accepted count to equal the offered count and the stack to be empty
     * afterwards. An empty stack is a failure because there is nothing to hand over.
     */
    private static boolean insertPickedOrb(Player player, ItemStack orbStack) {
        if (orbStack.isEmpty()) {
            return false;
        }

        int offeredCount = orbStack.getCount();
        int accepted = MatterOrbStorage.insertIntoPlayerInventory(player, orbStack);
        if (accepted == offeredCount && orbStack.isEmpty()) {
            return true;
        }

        MatterOrb.debug("Player {} could not fully receive Matter Orb; accepted {} of {} item(s).",
            player.getGameProfile().getName(),
            accepted,
            offeredCount
        );
        return false;
    }

    /**
     * Above the configured item threshold, a non-sneaking player must click twice on the same orb
     * while its stored count is unchanged. If the count changes between clicks, the first click's
     * record no longer matches and a new warning is issued. A repeat in the same tick rewrites the
     * record without sending another chat message. Sneaking skips the confirmation.
     */
    private static void destroyMatterOrb(Player player, ItemEntity itemEntity) {
        long storedCount = MatterOrbStorage.getStoredCount(itemEntity);
        long confirmThreshold = Config.disassembleConfirmItems();
        UUID playerId = player.getUUID();
        UUID orbId = itemEntity.getUUID();
        if (storedCount > confirmThreshold && !player.isShiftKeyDown()) {
            long now = player.level().getGameTime();
            DisassembleConfirmation confirmation = DESTROY_CONFIRMATIONS.get(playerId);
            if (confirmation == null || !confirmation.matches(orbId, storedCount, now)) {
                boolean repeatedSameTickWarning = confirmation != null && confirmation.isSameTickWarning(orbId, storedCount, now);
                DESTROY_CONFIRMATIONS.put(playerId, new DisassembleConfirmation(orbId, storedCount, now, now + DISASSEMBLE_CONFIRM_TICKS));
                if (!repeatedSameTickWarning) {
                    player.displayClientMessage(
                        Component.translatable(
                            "message.matterorb.destroyer.confirm",
                            Component.literal(MatterOrbItem.formatQuantity(storedCount)).withStyle(ChatFormatting.GOLD),
                            Component.literal(MatterOrbItem.formatQuantity(confirmThreshold))
                                .withStyle(ChatFormatting.YELLOW)
                        ).withStyle(ChatFormatting.RED),
                        false
                    );
                    MatterOrb.debug(
                        "{} was warned before destroying Matter Orb {} with {} stored items.",
                        player.getGameProfile().getName(),
                        orbId,
                        storedCount
                    );
                }
                return;
            }
        }

        // Both pending records are cleared, so a half-finished disassemble confirmation cannot be
        // completed against an orb that no longer exists.
        DESTROY_CONFIRMATIONS.remove(playerId);
        DISASSEMBLE_CONFIRMATIONS.remove(playerId);
        MatterOrbStorage.removeEntityStorage(itemEntity);
        itemEntity.discard();
        player.displayClientMessage(Component.translatable("message.matterorb.destroyer.destroyed", storedCount), true);
        MatterOrb.debug(
            "{} destroyed Matter Orb {} with debug destroyer. Stored items deleted: {}.",
            player.getGameProfile().getName(),
            orbId,
            storedCount
        );
    }

    /**
     * Uses the same confirmation rules as destroyMatterOrb with its own map. Instead of deleting
     * the stored items, it releases them into the world and reports the count that
     * disassembleIntoWorld returns.
     */
    private static void disassembleMatterOrb(Player player, ItemEntity itemEntity) {
        long storedCount = MatterOrbStorage.getStoredCount(itemEntity);
        long confirmThreshold = Config.disassembleConfirmItems();
        UUID playerId = player.getUUID();
        UUID orbId = itemEntity.getUUID();
        long now = player.level().getGameTime();

        if (storedCount > confirmThreshold && !player.isShiftKeyDown()) {
            DisassembleConfirmation confirmation = DISASSEMBLE_CONFIRMATIONS.get(playerId);
            if (confirmation == null || !confirmation.matches(orbId, storedCount, now)) {
                boolean repeatedSameTickWarning = confirmation != null && confirmation.isSameTickWarning(orbId, storedCount, now);
                DISASSEMBLE_CONFIRMATIONS.put(
                    playerId,
                    new DisassembleConfirmation(orbId, storedCount, now, now + DISASSEMBLE_CONFIRM_TICKS)
                );
                if (!repeatedSameTickWarning) {
                    player.displayClientMessage(
                        Component.translatable(
                            "message.matterorb.disassembler.confirm",
                            Component.literal(MatterOrbItem.formatQuantity(storedCount)).withStyle(ChatFormatting.GOLD),
                            Component.literal(MatterOrbItem.formatQuantity(confirmThreshold))
                                .withStyle(ChatFormatting.YELLOW)
                        ).withStyle(ChatFormatting.RED),
                        false
                    );
                    MatterOrb.debug(
                        "{} was warned before disassembling Matter Orb {} with {} stored items.",
                        player.getGameProfile().getName(),
                        orbId,
                        storedCount
                    );
                }
                return;
            }
        }

        DISASSEMBLE_CONFIRMATIONS.remove(playerId);
        DESTROY_CONFIRMATIONS.remove(playerId);
        long disassembled = MatterOrbStorage.disassembleIntoWorld(itemEntity);
        player.displayClientMessage(Component.translatable("message.matterorb.disassembler.disassembled", disassembled), false);
        MatterOrb.debug(
            "{} disassembled Matter Orb {} into {} stored items.",
            player.getGameProfile().getName(),
            orbId,
            disassembled
        );
    }

    /**
     * Finds orbs whose position lies within 1.5 blocks of the segment from the eye to range blocks
     * ahead, and returns the one closest to the ray rather than to the player. The broad box
     * sweeps the player's box along the look vector and widens it by 1.5, so every orb that could
     * pass the segment test is queried.
     */
    private static ItemEntity findLookedAtOrb(Player player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(range));
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.5);

        return player.level().getEntitiesOfClass(
                ItemEntity.class,
                box,
                MatterOrbStorage::isMatterOrb
            )
            .stream()
            .filter(orb -> distanceToSegmentSqr(orb.position(), eye, end) <= 1.5 * 1.5)
            .min(Comparator.comparingDouble(orb -> distanceToSegmentSqr(orb.position(), eye, end)))
            .orElse(null);
    }

    /**
     * Squared distance from a point to a segment, using the projection clamped to [0, 1]. Example:
     * segment (0,0,0) to (6,0,0) with point (3,1,0) gives t = 18 / 36 = 0.5, closest (3,0,0),
     * result 1. Point (-2,0,0) gives t < 0, clamped to the start, result 4. A near-zero segment
     * falls back to the distance from the start.
     */
    private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        double lengthSqr = segment.lengthSqr();
        if (lengthSqr <= 1.0E-7) {
            return point.distanceToSqr(start);
        }

        double t = point.subtract(start).dot(segment) / lengthSqr;
        t = Math.max(0.0, Math.min(1.0, t));
        Vec3 closest = start.add(segment.scale(t));
        return point.distanceToSqr(closest);
    }

    /**
     * Expiry uses the overworld's game time. The flush runs before the per-tick sets are cleared:
     * its re-added items need their JOIN_FLUSHING_ITEMS markers while the join events raised by
     * addFreshEntity run, and orbs it creates are remembered for the rest of the flush. Clearing
     * afterwards limits remembered orbs and markers to a single tick.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        long tick = event.getServer().overworld().getGameTime();
        DISASSEMBLE_CONFIRMATIONS.entrySet().removeIf(entry -> entry.getValue().expiresAtTick <= tick);
        DESTROY_CONFIRMATIONS.entrySet().removeIf(entry -> entry.getValue().expiresAtTick <= tick);
        CONTAINER_BREAK_CONFIRMATIONS.entrySet().removeIf(entry -> entry.getValue().expiresAtTick <= tick);
        flushPendingJoinItems();
        JOIN_CREATED_ORBS.clear();
        JOIN_FLUSHING_ITEMS.clear();
        EARLY_ADD_PROCESSED_ITEMS.clear();
    }

    /**
     * Runs after every server-side item entity tick while the mod is enabled. Orbs get upkeep and
     * absorption; other items are checked for grouping.
     */
    @SubscribeEvent
    public void onItemEntityTick(EntityTickEvent.Post event) {
        if (!Config.ENABLED.get() || !(event.getEntity() instanceof ItemEntity itemEntity) || itemEntity.level().isClientSide()) {
            return;
        }

        if (MatterOrbStorage.isMatterOrb(itemEntity)) {
            tickMatterOrb(itemEntity);
        } else {
            tickLooseItem(itemEntity);
        }
    }

    /**
     * This handler denies the pickup of every orb. Contact with a player instead moves items out
     * of the orb, unless a recycler controls its position. Non-orb player drops may be refused by
     * the creative overflow check.
     */
    @SubscribeEvent
    public void onItemPickup(ItemEntityPickupEvent.Pre event) {
        ItemEntity itemEntity = event.getItemEntity();
        if (MatterOrbStorage.isMatterOrb(itemEntity)) {
            event.setCanPickup(TriState.FALSE);
            if (isControlledByRecycler(itemEntity)) {
                return;
            }

            if (Config.ENABLED.get() && MatterOrbStorage.allowsPlayerAutomaticTransfer(itemEntity) && isPlayerWithinTransferRadius(itemEntity, event.getPlayer())) {
                int limit = MatterOrbStorage.playerTransferLimit(itemEntity);
                int moved = MatterOrbStorage.transferToPlayer(itemEntity, event.getPlayer(), limit);
                MatterOrbStorage.recordPlayerTransfer(itemEntity, limit, moved);
            }
        } else if (protectPlayerDropFromCreativeOverflow(event.getPlayer(), itemEntity)) {
            event.setCanPickup(TriState.FALSE);
        }
    }

    /**
     * Refuses a creative-mode pickup of a player drop when its whole count would not fit in the
     * inventory, so the drop stays on the ground. Outside creative, in ALWAYS mode, or for items
     * that are not player drops, it never refuses.
     */
    private static boolean protectPlayerDropFromCreativeOverflow(Player player, ItemEntity itemEntity) {
        if (itemEntity.level().isClientSide()
            || !Config.ENABLED.get()
            || Config.playerDropCaptureMode() == Config.PlayerDropCaptureMode.ALWAYS
            || !MatterOrbStorage.isPlayerDrop(itemEntity)
            || !player.hasInfiniteMaterials()) {
            return false;
        }

        ItemStack stack = itemEntity.getItem();
        int available = countAvailableInventorySpace(player, stack);
        if (available >= stack.getCount()) {
            return false;
        }

        MatterOrb.debug(
            "Prevented lossy creative pickup of player drop {} x{} by {} because only {} item(s) fit.",
            stack.getHoverName().getString(),
            stack.getCount(),
            player.getGameProfile().getName(),
            available
        );
        return true;
    }

    /**
     * Order of orb upkeep: refresh, void rescue (which ends the tick), glow, then transfers. Orbs
     * with automatic transfer disabled only expire and empty out. Other orbs export to containers
     * first and try players only if nothing was exported and no recycler controls them. Merging
     * and absorption run only on scan ticks and only if the orb is still alive and has not just
     * expired.
     */
    private static void tickMatterOrb(ItemEntity orb) {
        MatterOrbStorage.refreshOrbEntity(orb);
        if (MatterOrbStorage.rescueFromVoid(orb)) {
            return;
        }
        updateExpiryGlow(orb);
        if (MatterOrbStorage.disablesAutomaticTransfer(orb)) {
            expireInactiveOrb(orb);
            discardEmptyOrbAfterGrace(orb);
            return;
        }
        if (!isControlledByRecycler(orb) && !exportToNearbyContainers(orb)) {
            transferToNearbyPlayers(orb);
        }
        if (!orb.isAlive() || expireInactiveOrb(orb) || !isScanTick(orb)) {
            return;
        }

        double radius = Config.scanRadius();
        mergeNearbyOrbs(orb, radius);

        boolean temporary = MatterOrbStorage.isTemporaryMatterOrb(orb);
        // Player drops may be absorbed in THRESHOLD and ALWAYS modes. In THRESHOLD mode each
        // nearby player drop first gets its absorb delay started, and only drops whose delay has
        // passed stay candidates.
        boolean allowPlayerDrops = Config.playerDropCaptureMode() == Config.PlayerDropCaptureMode.THRESHOLD
            || Config.playerDropCaptureMode() == Config.PlayerDropCaptureMode.ALWAYS;
        boolean delayPlayerDrops = Config.playerDropCaptureMode() == Config.PlayerDropCaptureMode.THRESHOLD;
        List<ItemEntity> nearbyItems = findNearbyAbsorbableItems(orb, radius, temporary, allowPlayerDrops, false);
        if (delayPlayerDrops) {
            for (ItemEntity nearbyItem : nearbyItems) {
                if (MatterOrbStorage.isPlayerDrop(nearbyItem)) {
                    MatterOrbStorage.ensureExistingOrbAbsorbDelay(nearbyItem);
                }
            }
        }

        // The candidates are capped per scan by limitItems.
        List<ItemEntity> candidates = limitItems(nearbyItems.stream()
            .filter(item -> !delayPlayerDrops
                || !MatterOrbStorage.isPlayerDrop(item)
                || MatterOrbStorage.isReadyForExistingOrbAbsorption(item))
            .toList());
        if (allowPlayerDrops) {
            MatterOrbStorage.absorbAllPlayerDrops(orb, candidates);
        } else {
            MatterOrbStorage.absorbAll(orb, candidates);
        }
        discardEmptyOrbAfterGrace(orb);
    }

    /**
     * Gives the orb a glow whose outline colour follows its expiry stage, by putting its
     * scoreboard entry into the team of that colour. The team membership only changes when the
     * stage changes, which avoids a scoreboard update every tick.
     */
    private static void updateExpiryGlow(ItemEntity orb) {
        ChatFormatting color = expiryGlowColor(orb);
        String teamName = expiryGlowTeamName(color);
        Scoreboard scoreboard = orb.level().getScoreboard();
        PlayerTeam team = getOrCreateExpiryGlowTeam(scoreboard, teamName, color);
        String entry = orb.getScoreboardName();
        if (scoreboard.getPlayersTeam(entry) != team) {
            scoreboard.addPlayerToTeam(entry, team);
        }
        orb.setGlowingTag(true);
    }

    /**
     * Colour bands by remaining fraction of the expiry time: above 0.75 the base colour, or GREEN
     * while a player protects the orb; then blinking pairs every 32, 16, 10 and 5 ticks. Example:
     * expiry 6000 ticks with 2000 remaining gives 0.333, so the orb blinks YELLOW/GOLD every 16
     * ticks. Empty orbs or disabled expiry keep the base colour.
     */
    private static ChatFormatting expiryGlowColor(ItemEntity orb) {
        boolean temporary = MatterOrbStorage.isTemporaryMatterOrb(orb);
        int expiryTicks = temporary ? MatterOrbStorage.TEMPORARY_ORB_EXPIRY_TICKS : Config.ORB_EXPIRY_TICKS.get();
        if (expiryTicks <= 0 || MatterOrbStorage.getStoredCount(orb) <= 0L) {
            return temporary ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA;
        }

        long remainingTicks = MatterOrbStorage.getTicksUntilExpiry(orb, expiryTicks);
        double remainingRatio = Math.max(0.0, Math.min(1.0, remainingTicks / (double) expiryTicks));
        if (hasExpiryProtectingPlayer(orb) && remainingRatio > 0.75) {
            return ChatFormatting.GREEN;
        }

        long gameTime = orb.level().getGameTime();
        ChatFormatting baseColor = temporary ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA;
        if (remainingRatio > 0.75) {
            return baseColor;
        }
        if (remainingRatio > 0.50) {
            return blinkColor(gameTime, 32L, baseColor, ChatFormatting.YELLOW);
        }
        if (remainingRatio > 0.25) {
            return blinkColor(gameTime, 16L, ChatFormatting.YELLOW, ChatFormatting.GOLD);
        }
        if (remainingRatio > 0.10) {
            return blinkColor(gameTime, 10L, ChatFormatting.GOLD, ChatFormatting.RED);
        }
        return blinkColor(gameTime, 5L, ChatFormatting.RED, ChatFormatting.WHITE);
    }

    /**
     * The parity of gameTime / period picks the colour. With a period of 16, ticks 0 to 15 show
     * the first colour and ticks 16 to 31 the second.
     */
    private static ChatFormatting blinkColor(long gameTime, long periodTicks, ChatFormatting first, ChatFormatting second) {
        return ((gameTime / Math.max(1L, periodTicks)) & 1L) == 0L ? first : second;
    }

    private static String expiryGlowTeamName(ChatFormatting color) {
        return switch (color) {
            case GREEN -> EXPIRY_TEAM_PROTECTED;
            case AQUA -> EXPIRY_TEAM_SAFE;
            case LIGHT_PURPLE -> EXPIRY_TEAM_TEMPORARY;
            case YELLOW -> EXPIRY_TEAM_WARN;
            case GOLD -> EXPIRY_TEAM_URGENT;
            case RED -> EXPIRY_TEAM_DANGER;
            case WHITE -> EXPIRY_TEAM_FLASH;
            default -> EXPIRY_TEAM_SAFE;
        };
    }

    /**
     * A new team gets hidden name tags and no collision. The colour is set whenever it differs
     * from the requested one, so an existing team with another colour is corrected.
     */
    private static PlayerTeam getOrCreateExpiryGlowTeam(Scoreboard scoreboard, String name, ChatFormatting color) {
        PlayerTeam team = scoreboard.getPlayerTeam(name);
        if (team == null) {
            team = scoreboard.addPlayerTeam(name);
            team.setNameTagVisibility(Team.Visibility.NEVER);
            team.setCollisionRule(Team.CollisionRule.NEVER);
        }
        if (team.getColor() != color) {
            team.setColor(color);
        }
        return team;
    }

    /**
     * Orbs at positions a recycler controls skip automatic exports and player transfers.
     */
    private static boolean isControlledByRecycler(ItemEntity orb) {
        return MatterOrbRecyclerIndex.controls(orb.level(), orb.position());
    }

    /**
     * Decides whether a loose item starts or feeds an orb. It first marks recent drops near
     * players. Then it returns unless the item is absorbable, or is a THRESHOLD or direct-death
     * player drop that can be absorbed as one. It waits until the item is 5 ticks old and on its
     * scan tick. Death drops, THRESHOLD player drops and ordinary items then follow separate
     * branches.
     */
    private static void tickLooseItem(ItemEntity itemEntity) {
        markDelayedPlayerDrop(itemEntity);
        boolean directPlayerDeathDrop = isDirectPlayerDeathDrop(itemEntity);
        boolean playerDropThreshold = MatterOrbStorage.isPlayerDrop(itemEntity)
            && !directPlayerDeathDrop
            && Config.playerDropCaptureMode() == Config.PlayerDropCaptureMode.THRESHOLD;
        if (!MatterOrbStorage.canAbsorb(itemEntity)
            && !((playerDropThreshold || directPlayerDeathDrop) && MatterOrbStorage.canAbsorbPlayerDrop(itemEntity))) {
            return;
        }
        if (itemEntity.tickCount < 5 || !isScanTick(itemEntity)) {
            return;
        }

        double radius = Config.scanRadius();
        boolean temporary = MatterOrbStorage.isUnstackableForTemporaryOrb(itemEntity.getItem());
        // Direct death drops need no count threshold. One matching death drop in range, usually
        // the item itself, creates an orb unless a suppressor is near. The orb is added to the
        // level before it absorbs.
        if (directPlayerDeathDrop) {
            List<ItemEntity> nearbyDeathDrops = findNearbyPlayerDeathDrops(itemEntity, radius, temporary);
            if (nearbyDeathDrops.isEmpty()) {
                return;
            }
            if (isSuppressedAt(itemEntity.level(), itemEntity.position())) {
                MatterOrb.debug(
                    "Skipped player-death Matter Orb creation at [{}, {}, {}] because a suppressor block is nearby.",
                    itemEntity.blockPosition().getX(),
                    itemEntity.blockPosition().getY(),
                    itemEntity.blockPosition().getZ()
                );
                return;
            }

            ItemEntity orb = createOrb(itemEntity.level(), itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(), temporary);
            itemEntity.level().addFreshEntity(orb);
            MatterOrbStorage.absorbAllPlayerDrops(orb, limitItems(nearbyDeathDrops));
            return;
        }

        // THRESHOLD player drops near an orb start their absorb delay, and those ready go to the
        // nearest orb. With no orb near, a new orb forms once the player-drop count in range,
        // which includes this item, reaches the player-drop trigger.
        if (playerDropThreshold) {
            List<ItemEntity> nearbyOrbs = findNearbyOrbs(itemEntity, radius, temporary);
            int trigger = nearbyOrbs.isEmpty()
                ? Config.playerDropTriggerItemEntities(temporary)
                : Config.orbTriggerItemEntities(temporary);
            List<ItemEntity> nearbyPlayerDrops = findNearbyItems(itemEntity, radius, temporary, true);
            if (!nearbyOrbs.isEmpty()) {
                for (ItemEntity nearbyPlayerDrop : nearbyPlayerDrops) {
                    MatterOrbStorage.ensureExistingOrbAbsorbDelay(nearbyPlayerDrop);
                }
                List<ItemEntity> maturedPlayerDrops = nearbyPlayerDrops.stream()
                    .filter(MatterOrbStorage::isReadyForExistingOrbAbsorption)
                    .toList();
                if (maturedPlayerDrops.isEmpty()) {
                    return;
                }
                MatterOrbStorage.absorbAllPlayerDrops(nearbyOrbs.getFirst(), limitItems(maturedPlayerDrops));
                return;
            }
            if (nearbyPlayerDrops.size() < trigger) {
                return;
            }
            if (isSuppressedAt(itemEntity.level(), itemEntity.position())) {
                MatterOrb.debug(
                    "Skipped player-drop Matter Orb creation at [{}, {}, {}] because a suppressor block is nearby.",
                    itemEntity.blockPosition().getX(),
                    itemEntity.blockPosition().getY(),
                    itemEntity.blockPosition().getZ()
                );
                return;
            }

            ItemEntity orb = createOrb(itemEntity.level(), itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(), temporary);
            itemEntity.level().addFreshEntity(orb);
            MatterOrb.debug(
                "Created {} Matter Orb {} from {} nearby player-drop item entities at [{}, {}, {}].",
                temporary ? "temporary" : "normal",
                orb.getUUID(),
                nearbyPlayerDrops.size(),
                orb.blockPosition().getX(),
                orb.blockPosition().getY(),
                orb.blockPosition().getZ()
            );
            MatterOrbStorage.absorbAllPlayerDrops(orb, limitItems(nearbyPlayerDrops));
            return;
        }

        // Ordinary items first let each nearby orb, nearest first, absorb the items around that
        // orb. The branch ends as soon as one orb takes anything.
        List<ItemEntity> nearbyOrbs = findNearbyOrbs(itemEntity, radius, temporary);
        for (ItemEntity existingOrb : nearbyOrbs) {
            List<ItemEntity> nearbyOrbItems = limitItems(findNearbyItems(existingOrb, radius, temporary, false, false));
            if (MatterOrbStorage.absorbAll(existingOrb, nearbyOrbItems) > 0) {
                return;
            }
        }

        List<ItemEntity> nearbyItems;
        // Both branches collect the same set of absorbable items. With orbs nearby, an empty
        // result ends the tick early; otherwise the trigger count decides whether a new orb forms.
        List<ItemEntity> matureNearbyItems = findNearbyItems(itemEntity, radius, temporary, false, false);
        if (!nearbyOrbs.isEmpty()) {
            if (matureNearbyItems.isEmpty()) {
                return;
            }
            nearbyItems = matureNearbyItems;
        } else {
            nearbyItems = findNearbyItems(itemEntity, radius, temporary);
        }
        if (nearbyItems.size() < Config.orbTriggerItemEntities(temporary)) {
            return;
        }
        if (isSuppressedAt(itemEntity.level(), itemEntity.position())) {
            MatterOrb.debug(
                "Skipped Matter Orb creation at [{}, {}, {}] because a suppressor block is nearby.",
                itemEntity.blockPosition().getX(),
                itemEntity.blockPosition().getY(),
                itemEntity.blockPosition().getZ()
            );
            return;
        }

        ItemEntity orb = createOrb(itemEntity.level(), itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(), temporary);
        itemEntity.level().addFreshEntity(orb);
        MatterOrb.debug(
            "Created Matter Orb {} at [{}, {}, {}] for {} nearby item entities.",
            orb.getUUID(),
            orb.blockPosition().getX(),
            orb.blockPosition().getY(),
            orb.blockPosition().getZ(),
            nearbyItems.size()
        );
        MatterOrbStorage.absorbAll(orb, limitItems(nearbyItems));
    }

    /**
     * Candidates are found with a box widened by radius + 1 and then checked precisely. Items go
     * to the first player who receives any, and the loop also ends if the orb died during the
     * transfer, for example by being emptied.
     */
    private static void transferToNearbyPlayers(ItemEntity orb) {
        if (!MatterOrbStorage.allowsPlayerAutomaticTransfer(orb)) {
            return;
        }

        int radius = Config.playerTransferRadius();
        AABB box = orb.getBoundingBox().inflate(radius + 1.0);
        List<Player> players = orb.level().getEntitiesOfClass(
            Player.class,
            box,
            player -> !player.isSpectator()
        );

        for (Player player : players) {
            if (!isPlayerWithinTransferRadius(orb, player)) {
                continue;
            }
            int limit = MatterOrbStorage.playerTransferLimit(orb);
            int moved = MatterOrbStorage.transferToPlayer(orb, player, limit);
            MatterOrbStorage.recordPlayerTransfer(orb, limit, moved);
            if (moved > 0 || !orb.isAlive()) {
                return;
            }
        }
    }

    /**
     * Uses the largest per-axis gap between the two boxes. Example: orb x from 0 to 0.25 and
     * player x from 2 to 2.6 give a gap of 1.75, which passes with radius 2 if the y and z gaps
     * are also at most 2. Radius 0 requires the boxes to overlap.
     */
    private static boolean isPlayerWithinTransferRadius(ItemEntity orb, Player player) {
        int radius = Config.playerTransferRadius();
        AABB orbBox = orb.getBoundingBox();
        AABB playerBox = player.getBoundingBox();
        if (radius == 0) {
            return orbBox.intersects(playerBox);
        }

        double xGap = axisGap(orbBox.minX, orbBox.maxX, playerBox.minX, playerBox.maxX);
        double yGap = axisGap(orbBox.minY, orbBox.maxY, playerBox.minY, playerBox.maxY);
        double zGap = axisGap(orbBox.minZ, orbBox.maxZ, playerBox.minZ, playerBox.maxZ);
        return Math.max(Math.max(xGap, yGap), zGap) <= radius;
    }

    /**
     * Returns 0 when the intervals overlap, otherwise the space between them.
     */
    private static double axisGap(double firstMin, double firstMax, double secondMin, double secondMax) {
        if (firstMax < secondMin) {
            return secondMin - firstMax;
        }
        if (secondMax < firstMin) {
            return firstMin - secondMax;
        }
        return 0.0;
    }

    /**
     * One transfer budget is shared by all nearby containers in query order. The attempt is
     * recorded even when nothing moved. Returns true when any item left the orb, which makes
     * tickMatterOrb skip player transfers this tick.
     */
    private static boolean exportToNearbyContainers(ItemEntity orb) {
        if (!Config.CONTAINER_EXPORT.get()
            || MatterOrbStorage.getStoredCount(orb) <= 0L
            || MatterOrbStorage.disablesAutomaticTransfer(orb)) {
            return false;
        }

        int limit = MatterOrbStorage.containerTransferLimit(orb);
        int remaining = limit;
        for (IItemHandler container : findNearbyContainers(orb, Config.containerExportRadius())) {
            int moved = MatterOrbStorage.transferToContainer(orb, container, remaining);
            if (moved <= 0) {
                continue;
            }
            remaining -= moved;
            if (!orb.isAlive() || remaining <= 0 || MatterOrbStorage.getStoredCount(orb) <= 0L) {
                break;
            }
        }

        int moved = limit - remaining;
        MatterOrbStorage.recordContainerTransfer(orb, limit, moved);
        return moved > 0;
    }

    /**
     * Scans a cube of ceil(radius) blocks in each direction. For radius 2.5 that is 7 x 7 x 7 =
     * 343 positions. Only blocks whose centre lies within radius + 0.75 of the orb are queried,
     * and each is asked for its handler on the side facing the orb.
     */
    private static List<IItemHandler> findNearbyContainers(ItemEntity orb, double radius) {
        int blockRadius = Math.max(1, (int) Math.ceil(radius));
        BlockPos center = orb.blockPosition();
        List<IItemHandler> handlers = new ArrayList<>();
        for (BlockPos mutablePos : BlockPos.betweenClosed(
                center.offset(-blockRadius, -blockRadius, -blockRadius),
                center.offset(blockRadius, blockRadius, blockRadius)
            )) {
            // betweenClosed reuses one mutable position, so an immutable copy is taken.
            BlockPos pos = mutablePos.immutable();
            if (Vec3.atCenterOf(pos).distanceTo(orb.position()) > radius + 0.75) {
                continue;
            }
            IItemHandler handler = findContainerHandler(orb.level(), pos, directionFromContainerToOrb(pos, orb.position()));
            if (handler != null) {
                handlers.add(handler);
            }
        }
        return handlers;
    }

    private static IItemHandler findContainerHandler(Level level, BlockPos pos, Direction side) {
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, blockEntity, side);
    }

    /**
     * Asks for the side-less handler first and then each side in Direction order, returning the
     * first one found. A container that exposes only sided handlers can still be drained.
     */
    private static IItemHandler findBreakContainerHandler(Level level, BlockPos pos, BlockState state) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, blockEntity, null);
        if (handler != null) {
            return handler;
        }
        for (Direction direction : Direction.values()) {
            handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, blockEntity, direction);
            if (handler != null) {
                return handler;
            }
        }
        return null;
    }

    /**
     * Extracts all item stacks from the handler. Modifiable handlers are cleared directly with
     * setStackInSlot and keep snapshots for restoring; other handlers are drained through
     * extractItem up to a fixed extraction budget.
     */
    private static DrainResult drainContainer(IItemHandler handler) {
        if (handler instanceof IItemHandlerModifiable modifiable) {
            return drainModifiableContainer(modifiable);
        }

        List<ItemStack> extracted = new ArrayList<>();
        List<ExtractedSlot> extractedSlots = new ArrayList<>();
        int remainingExtractions = MAX_DIRECT_CONTAINER_CAPTURE_EXTRACTIONS;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            // The extraction budget is shared across all slots, not reset for each slot.
            while (remainingExtractions > 0) {
                remainingExtractions--;
                ItemStack stack = handler.getStackInSlot(slot);
                if (stack.isEmpty()) {
                    break;
                }
                // Asks for the whole reported count. A handler may give less, in which case the
                // loop repeats on the same slot. Each extraction is recorded with its slot so
                // restoreDrain can insert it back.
                ItemStack removed = handler.extractItem(slot, Math.max(1, stack.getCount()), false);
                if (removed.isEmpty()) {
                    break;
                }
                extracted.add(removed.copy());
                extractedSlots.add(new ExtractedSlot(slot, removed.copy()));
                ItemStack after = handler.getStackInSlot(slot);
                // If the slot still holds the same item at an equal or higher count, the handler
                // is not really giving items up, so the drain stops as incomplete.
                if (!after.isEmpty()
                    && ItemStack.isSameItemSameComponents(after, stack)
                    && after.getCount() >= stack.getCount()) {
                    return new DrainResult(extracted, false, List.of(), extractedSlots);
                }
            }
            // A slot still non-empty once the budget is spent also makes the drain incomplete.
            if (!handler.getStackInSlot(slot).isEmpty()) {
                return new DrainResult(extracted, false, List.of(), extractedSlots);
            }
        }
        return new DrainResult(extracted, true, List.of(), extractedSlots);
    }

    /**
     * Snapshots every non-empty slot, then clears them all, then checks that each one really
     * emptied. Two copies are kept per slot: the snapshot for restoring and a separate copy handed
     * to the orbs, so absorption cannot change the snapshot. If any slot refuses, all snapshots
     * are written back.
     */
    private static DrainResult drainModifiableContainer(IItemHandlerModifiable handler) {
        List<ItemStack> extracted = new ArrayList<>();
        List<SlotSnapshot> snapshots = new ArrayList<>();
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (stack.isEmpty()) {
                continue;
            }

            ItemStack copy = stack.copy();
            snapshots.add(new SlotSnapshot(slot, copy));
            extracted.add(copy.copy());
        }

        // An empty handler counts as complete with no stacks, so the caller sees zero items.
        if (extracted.isEmpty()) {
            return new DrainResult(extracted, true, snapshots, List.of());
        }

        for (SlotSnapshot snapshot : snapshots) {
            handler.setStackInSlot(snapshot.slot(), ItemStack.EMPTY);
        }

        for (SlotSnapshot snapshot : snapshots) {
            if (!handler.getStackInSlot(snapshot.slot()).isEmpty()) {
                restoreSlotSnapshots(handler, snapshots);
                // The caller reads zero extracted items from this result and lets the break
                // continue without capture.
                return new DrainResult(List.of(), false, List.of(), List.of());
            }
        }

        MatterOrb.debug("Directly cleared {} item handler slot(s) containing {} item(s) before container block break.",
            snapshots.size(),
            MatterOrbMath.countStacks(extracted)
        );
        return new DrainResult(extracted, true, snapshots, List.of());
    }

    /**
     * Packs all stackable stacks into one normal orb and splits unstackable items into temporary
     * batches of at most TEMPORARY_ORB_MAX_ITEMS items each. A stack can be split across two
     * batches. Example with a cap of 64: unstackables totalling 150 become orbs of 64, 64 and 22.
     * Full batches are turned into orbs during the loop, and the stackable orb and the final
     * partial batch come after.
     */
    private static List<ItemEntity> createOrbsForStacks(Level level, double x, double y, double z, List<ItemStack> stacks) {
        List<ItemEntity> orbs = new ArrayList<>();
        List<ItemStack> stackable = new ArrayList<>();
        List<ItemStack> temporaryBatch = new ArrayList<>();
        long temporaryBatchItems = 0L;
        for (ItemStack stack : stacks) {
            if (stack.isEmpty()) {
                continue;
            }
            if (!MatterOrbStorage.isUnstackableForTemporaryOrb(stack)) {
                stackable.add(stack.copy());
                continue;
            }

            int remaining = stack.getCount();
            while (remaining > 0) {
                // The max(1, ...) guard means every pass adds at least one item, so the loop
                // always ends.
                int batchSpace = (int) Math.max(1L, MatterOrbStorage.TEMPORARY_ORB_MAX_ITEMS - temporaryBatchItems);
                int added = Math.min(remaining, batchSpace);
                temporaryBatch.add(stack.copyWithCount(added));
                temporaryBatchItems += added;
                remaining -= added;
                if (temporaryBatchItems >= MatterOrbStorage.TEMPORARY_ORB_MAX_ITEMS) {
                    addOrbForStacks(orbs, level, x, y, z, true, temporaryBatch);
                    temporaryBatch = new ArrayList<>();
                    temporaryBatchItems = 0L;
                }
            }
        }
        if (!stackable.isEmpty()) {
            addOrbForStacks(orbs, level, x, y, z, false, stackable);
        }
        if (!temporaryBatch.isEmpty()) {
            addOrbForStacks(orbs, level, x, y, z, true, temporaryBatch);
        }
        return orbs;
    }

    /**
     * The number of orbs already in the list is the spiral offset index, so each new orb sits in a
     * different spot. An orb that absorbs nothing has its storage freed and is left out of the
     * list; the caller's count comparison then catches the shortfall.
     */
    private static void addOrbForStacks(List<ItemEntity> orbs, Level level, double x, double y, double z,
                                        boolean temporary, List<ItemStack> stacks) {
        ItemEntity orb = createOrb(level, x, y, z, temporary, orbs.size());
        long absorbed = MatterOrbStorage.absorbStacksImmediately(orb, stacks);
        if (absorbed > 0L && MatterOrbStorage.getStoredCount(orb) > 0L) {
            orbs.add(orb);
        } else {
            MatterOrbStorage.removeEntityStorage(orb);
        }
    }

    /**
     * Writes fresh copies back, so the snapshots stay usable if restoring is needed again.
     */
    private static void restoreSlotSnapshots(IItemHandlerModifiable handler, List<SlotSnapshot> snapshots) {
        for (SlotSnapshot snapshot : snapshots) {
            handler.setStackInSlot(snapshot.slot(), snapshot.stack().copy());
        }
    }

    /**
     * A set-based drain is undone by writing its snapshots back. An extraction drain is undone by
     * inserting each extracted stack into its original slot; any part the handler will not take
     * back is logged as an error.
     */
    private static void restoreDrain(IItemHandler handler, DrainResult drainResult) {
        if (handler instanceof IItemHandlerModifiable modifiable && !drainResult.originalSlots().isEmpty()) {
            restoreSlotSnapshots(modifiable, drainResult.originalSlots());
            return;
        }

        for (ExtractedSlot extracted : drainResult.extractedSlots()) {
            ItemStack remaining = handler.insertItem(extracted.slot(), extracted.stack().copy(), false);
            if (!remaining.isEmpty()) {
                MatterOrb.LOGGER.error(
                    "[Matter Orb] Could not fully restore {} item(s) to slot {} after direct container capture was cancelled.",
                    remaining.getCount(),
                    extracted.slot()
                );
            }
        }
    }

    /**
     * Picks the face of the container that points most towards the orb, by the largest offset
     * axis; ties favour Y, then X. Example: container centre (0.5, 64.5, 0.5) and orb (2.0, 64.7,
     * 0.9) give an offset of (1.5, 0.2, 0.4), so EAST.
     */
    private static Direction directionFromContainerToOrb(BlockPos containerPos, Vec3 orbPos) {
        Vec3 delta = orbPos.subtract(Vec3.atCenterOf(containerPos));
        double absX = Math.abs(delta.x);
        double absY = Math.abs(delta.y);
        double absZ = Math.abs(delta.z);
        if (absY >= absX && absY >= absZ) {
            return delta.y >= 0.0 ? Direction.UP : Direction.DOWN;
        }
        if (absX >= absZ) {
            return delta.x >= 0.0 ? Direction.EAST : Direction.WEST;
        }
        return delta.z >= 0.0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * An orb is removed only while alive and once it has been empty for longer than the configured
     * grace period, so it can be refilled before then.
     */
    private static void discardEmptyOrbAfterGrace(ItemEntity orb) {
        if (orb.isAlive() && MatterOrbStorage.shouldDiscardEmpty(orb, Config.emptyOrbGraceTicks())) {
            MatterOrb.debug("Removed empty Matter Orb {} after reuse grace period.", orb.getUUID());
            MatterOrbStorage.removeEntityStorage(orb);
            orb.discard();
        }
    }

    /**
     * Returns true when it removed the orb, so callers stop working on it. Temporary orbs expire
     * by their own check, even with players near. Normal orbs never expire while expiry is off or
     * they are empty. A nearby player pauses their timer, and otherwise it resumes before the
     * inactivity test. Storage is freed before the entity is discarded.
     */
    private static boolean expireInactiveOrb(ItemEntity orb) {
        if (MatterOrbStorage.isTemporaryMatterOrb(orb)) {
            if (!MatterOrbStorage.isTemporaryExpired(orb)) {
                return false;
            }
            long storedCount = MatterOrbStorage.getStoredCount(orb);
            MatterOrb.debug("Expired temporary Matter Orb {} with {} stored item(s) at [{}, {}, {}].",
                orb.getUUID(),
                storedCount,
                orb.blockPosition().getX(),
                orb.blockPosition().getY(),
                orb.blockPosition().getZ()
            );
            MatterOrbStorage.removeEntityStorage(orb);
            orb.discard();
            return true;
        }

        int expiryTicks = Config.ORB_EXPIRY_TICKS.get();
        if (expiryTicks <= 0 || MatterOrbStorage.getStoredCount(orb) <= 0L) {
            return false;
        }

        if (hasExpiryProtectingPlayer(orb)) {
            MatterOrbStorage.pauseExpiry(orb);
            return false;
        }
        MatterOrbStorage.resumeExpiry(orb);

        if (!MatterOrbStorage.isInactiveFor(orb, expiryTicks)) {
            return false;
        }

        long storedCount = MatterOrbStorage.getStoredCount(orb);
        MatterOrb.debug("Expired inactive Matter Orb {} with {} stored item(s) at [{}, {}, {}].",
            orb.getUUID(),
            storedCount,
            orb.blockPosition().getX(),
            orb.blockPosition().getY(),
            orb.blockPosition().getZ()
        );
        MatterOrbStorage.removeEntityStorage(orb);
        orb.discard();
        return true;
    }

    /**
     * Any non-spectator player inside the orb's box widened by the configured radius counts. A
     * radius of zero or less turns the protection off.
     */
    private static boolean hasExpiryProtectingPlayer(ItemEntity orb) {
        double playerRadius = Config.orbExpiryPlayerRadius();
        if (playerRadius <= 0.0) {
            return false;
        }

        AABB box = orb.getBoundingBox().inflate(playerRadius);
        return !orb.level().getEntitiesOfClass(Player.class, box, player -> !player.isSpectator()).isEmpty();
    }

    /**
     * Temporary orbs never merge. A normal orb pulls in other normal orbs within the radius,
     * nearest first, and stops if it dies during a merge.
     */
    private static void mergeNearbyOrbs(ItemEntity targetOrb, double radius) {
        if (MatterOrbStorage.isTemporaryMatterOrb(targetOrb)) {
            return;
        }

        for (ItemEntity sourceOrb : findNearbyOrbs(targetOrb, radius, MatterOrbStorage.isTemporaryMatterOrb(targetOrb))) {
            MatterOrbStorage.mergeInto(targetOrb, sourceOrb);
            if (!targetOrb.isAlive()) {
                return;
            }
        }
    }

    private static List<ItemEntity> findNearbyOrbs(ItemEntity itemEntity, double radius, boolean temporary) {
        return findNearbyOrbs(itemEntity.level(), itemEntity.position(), radius, temporary, itemEntity);
    }

    private static List<ItemEntity> findNearbyOrbs(Level level, Vec3 position, double radius, boolean temporary) {
        return findNearbyOrbs(level, position, radius, temporary, null);
    }

    /**
     * Queries a cube around the position and then keeps only live orbs of the requested kind
     * inside the sphere, nearest first, leaving out the given entity. An excluded value of null
     * leaves out nothing.
     */
    private static List<ItemEntity> findNearbyOrbs(Level level, Vec3 position, double radius, boolean temporary, ItemEntity excluded) {
        double radiusSqr = radius * radius;
        return level.getEntitiesOfClass(
                ItemEntity.class,
                new AABB(position, position).inflate(radius),
                MatterOrbStorage::isMatterOrb
            )
            .stream()
            .filter(orb -> orb != excluded && orb.isAlive())
            .filter(orb -> MatterOrbStorage.isTemporaryMatterOrb(orb) == temporary)
            .filter(orb -> orb.position().distanceToSqr(position) <= radiusSqr)
            .sorted(Comparator.comparingDouble(orb -> orb.position().distanceToSqr(position)))
            .toList();
    }

    private static List<ItemEntity> findNearbyItems(ItemEntity center, double radius, boolean temporary) {
        return findNearbyItems(center, radius, temporary, false, false);
    }

    private static List<ItemEntity> findNearbyItems(ItemEntity center, double radius, boolean temporary, boolean playerDropsOnly) {
        return findNearbyItems(center, radius, temporary, playerDropsOnly, false);
    }

    /**
     * Returns absorbable player death drops of the requested kind within the radius, in query
     * order. The centre item is included when it qualifies.
     */
    private static List<ItemEntity> findNearbyPlayerDeathDrops(ItemEntity center, double radius, boolean temporary) {
        return center.level().getEntitiesOfClass(
            ItemEntity.class,
            center.getBoundingBox().inflate(radius),
            item -> MatterOrbStorage.canAbsorbPlayerDrop(item)
                && MatterOrbStorage.isPlayerDeathDrop(item)
                && MatterOrbStorage.isUnstackableForTemporaryOrb(item.getItem()) == temporary
                && center.distanceToSqr(item) <= radius * radius
        );
    }

    /**
     * playerDropsOnly switches eligibility to canAbsorbPlayerDrop and also requires the
     * player-drop mark. matureOnly keeps only items whose absorb delay has passed. The centre item
     * is not excluded, so trigger counts include it when it qualifies.
     */
    private static List<ItemEntity> findNearbyItems(ItemEntity center, double radius, boolean temporary, boolean playerDropsOnly, boolean matureOnly) {
        return center.level().getEntitiesOfClass(
            ItemEntity.class,
            center.getBoundingBox().inflate(radius),
            item -> (playerDropsOnly ? MatterOrbStorage.canAbsorbPlayerDrop(item) : MatterOrbStorage.canAbsorb(item))
                && (!playerDropsOnly || MatterOrbStorage.isPlayerDrop(item))
                && MatterOrbStorage.isUnstackableForTemporaryOrb(item.getItem()) == temporary
                && (!matureOnly || MatterOrbStorage.isReadyForExistingOrbAbsorption(item))
                && center.distanceToSqr(item) <= radius * radius
        );
    }

    /**
     * Accepts ordinarily absorbable items and, when allowPlayerDrops is set, absorbable player
     * drops too, filtered by kind, maturity and the distance from the centre.
     */
    private static List<ItemEntity> findNearbyAbsorbableItems(ItemEntity center, double radius, boolean temporary, boolean allowPlayerDrops, boolean matureOnly) {
        return center.level().getEntitiesOfClass(
            ItemEntity.class,
            center.getBoundingBox().inflate(radius),
            item -> (MatterOrbStorage.canAbsorb(item) || allowPlayerDrops && MatterOrbStorage.canAbsorbPlayerDrop(item))
                && MatterOrbStorage.isUnstackableForTemporaryOrb(item.getItem()) == temporary
                && (!matureOnly || MatterOrbStorage.isReadyForExistingOrbAbsorption(item))
                && center.distanceToSqr(item) <= radius * radius
        );
    }

    private static boolean hasNearbyExistingOrb(ItemEntity itemEntity) {
        boolean temporary = MatterOrbStorage.isUnstackableForTemporaryOrb(itemEntity.getItem());
        return !findNearbyOrbs(itemEntity, Config.scanRadius(), temporary).isEmpty();
    }

    /**
     * Keeps the first maxAbsorbEntitiesPerScan entries in query order. For example, with a limit
     * of 32 and 50 items, the first 32 are taken. The returned list is a view of the input list.
     */
    private static List<ItemEntity> limitItems(List<ItemEntity> items) {
        int limit = Config.maxAbsorbEntitiesPerScan();
        if (items.size() <= limit) {
            return items;
        }
        return items.subList(0, limit);
    }

    private static ItemEntity createOrb(Level level, double x, double y, double z, boolean temporary) {
        return createOrb(level, x, y, z, temporary, 0);
    }

    /**
     * The orb is created and refreshed but not added to the level; each caller decides when to add
     * it.
     */
    private static ItemEntity createOrb(Level level, double x, double y, double z, boolean temporary, int offsetIndex) {
        Vec3 position = offsetOrbPosition(x, y, z, offsetIndex);
        ItemEntity orb = new ItemEntity(level, position.x, position.y, position.z, MatterOrbStorage.createOrbStack(level, temporary));
        MatterOrbStorage.refreshOrbEntity(orb);
        return orb;
    }

    /**
     * Index 0 sits at the origin. Index 1 sits 0.55 blocks along +x. Index 2 is about 2.40 radians
     * round at 0.55 + 1 * 0.28 = 0.83 blocks. The radius reaches its 2.75 cap from index 63, where
     * 0.55 + sqrt(62) * 0.28 is about 2.76. Height is unchanged.
     */
    private static Vec3 offsetOrbPosition(double x, double y, double z, int offsetIndex) {
        if (offsetIndex <= 0) {
            return new Vec3(x, y, z);
        }

        // Golden-angle spiral so additional orbs spread out around the origin.
        double angle = (offsetIndex - 1) * 2.399963229728653;
        double radius = Math.min(2.75, 0.55 + Math.sqrt(offsetIndex - 1) * 0.28);
        return new Vec3(
            x + Math.cos(angle) * radius,
            y,
            z + Math.sin(angle) * radius
        );
    }

    /**
     * Only the nearest orb of the matching kind is tried. The result is true only when the item
     * was consumed completely. Player drops are turned away here when the mode allows no near-orb
     * capture.
     */
    private static boolean tryAbsorbJoiningItemIntoNearbyOrb(ItemEntity itemEntity) {
        if (MatterOrbStorage.isPlayerDrop(itemEntity) && !isDirectPlayerDeathDrop(itemEntity) && !allowsPlayerDropNearOrbCapture(itemEntity)) {
            return false;
        }

        double radius = Config.scanRadius();
        boolean temporary = MatterOrbStorage.isUnstackableForTemporaryOrb(itemEntity.getItem());
        for (ItemEntity orb : findNearbyOrbs(itemEntity, radius, temporary)) {
            absorbJoiningItem(orb, itemEntity);
            return isFullyAbsorbed(itemEntity);
        }
        return false;
    }

    /**
     * The bucket key is the grid cell of size ceil(scanRadius) holding the item, plus whether it
     * needs a temporary orb. Example: radius 4.5 gives cells of 5, so x = 12 falls in cell 2 and x
     * = -0.2 in cell -1. Items in one cell are flushed together.
     */
    private static void captureJoiningItem(ItemEntity itemEntity) {
        if (MatterOrbStorage.isPlayerDrop(itemEntity) && !isDirectPlayerDeathDrop(itemEntity) && !allowsPlayerDropThresholdCapture(itemEntity)) {
            return;
        }

        Map<JoinBucketKey, Deque<ItemEntity>> levelItems = JOIN_PENDING_ITEMS.computeIfAbsent(itemEntity.level(), ignored -> new HashMap<>());
        JoinBucketKey key = JoinBucketKey.at(itemEntity.position(), Config.scanRadius(), MatterOrbStorage.isUnstackableForTemporaryOrb(itemEntity.getItem()));
        Deque<ItemEntity> bucket = levelItems.computeIfAbsent(key, ignored -> new ArrayDeque<>());
        bucket.add(itemEntity);
    }

    private static void absorbJoiningItem(ItemEntity orb, ItemEntity itemEntity) {
        if (MatterOrbStorage.isPlayerDrop(itemEntity)) {
            MatterOrbStorage.absorbAllPlayerDropsImmediately(orb, List.of(itemEntity));
        } else {
            MatterOrbStorage.absorbAllImmediately(orb, List.of(itemEntity));
        }
    }

    /**
     * If any item in the batch is a player drop, the whole batch goes through the player-drop
     * absorb path.
     */
    private static int absorbJoiningItems(ItemEntity orb, List<ItemEntity> items) {
        boolean containsPlayerDrop = items.stream().anyMatch(MatterOrbStorage::isPlayerDrop);
        return containsPlayerDrop
            ? MatterOrbStorage.absorbAllPlayerDropsImmediately(orb, items)
            : MatterOrbStorage.absorbAllImmediately(orb, items);
    }

    /**
     * Death drops under direct capture only need canAbsorbPlayerDrop. Other non-player items need
     * canAbsorb. Other player drops also need a mode that allows near-orb or threshold capture for
     * them.
     */
    private static boolean canAbsorbJoiningItem(ItemEntity itemEntity) {
        if (isDirectPlayerDeathDrop(itemEntity)) {
            return MatterOrbStorage.canAbsorbPlayerDrop(itemEntity);
        }
        if (!MatterOrbStorage.isPlayerDrop(itemEntity)) {
            return MatterOrbStorage.canAbsorb(itemEntity);
        }
        return MatterOrbStorage.canAbsorbPlayerDrop(itemEntity)
            && (allowsPlayerDropNearOrbCapture(itemEntity) || allowsPlayerDropThresholdCapture(itemEntity));
    }

    /**
     * SNEAK_NEAR_ORB admits only drops marked intentional. NEAR_ORB, INTENTIONAL and ALWAYS admit
     * every player drop for near-orb capture.
     */
    private static boolean allowsPlayerDropNearOrbCapture(ItemEntity itemEntity) {
        Config.PlayerDropCaptureMode mode = Config.playerDropCaptureMode();
        return mode == Config.PlayerDropCaptureMode.NEAR_ORB
            || mode == Config.PlayerDropCaptureMode.INTENTIONAL
            || mode == Config.PlayerDropCaptureMode.ALWAYS
            || mode == Config.PlayerDropCaptureMode.SNEAK_NEAR_ORB && MatterOrbStorage.isIntentionalPlayerDrop(itemEntity);
    }

    /**
     * INTENTIONAL allows threshold capture only for drops marked intentional, while ALWAYS and
     * THRESHOLD allow it for all player drops.
     */
    private static boolean allowsPlayerDropThresholdCapture(ItemEntity itemEntity) {
        Config.PlayerDropCaptureMode mode = Config.playerDropCaptureMode();
        return mode == Config.PlayerDropCaptureMode.ALWAYS
            || mode == Config.PlayerDropCaptureMode.THRESHOLD
            || mode == Config.PlayerDropCaptureMode.INTENTIONAL && MatterOrbStorage.isIntentionalPlayerDrop(itemEntity);
    }

    private static boolean allowsPlayerDropThresholdCapture() {
        Config.PlayerDropCaptureMode mode = Config.playerDropCaptureMode();
        return mode == Config.PlayerDropCaptureMode.ALWAYS
            || mode == Config.PlayerDropCaptureMode.THRESHOLD;
    }

    private static boolean isDirectPlayerDeathDrop(ItemEntity itemEntity) {
        return MatterOrbStorage.isPlayerDeathDrop(itemEntity) && Config.capturePlayerDeathDrops();
    }

    /**
     * An item counts as consumed once it is dead or its stack is empty.
     */
    private static boolean isFullyAbsorbed(ItemEntity itemEntity) {
        return !itemEntity.isAlive() || itemEntity.getItem().isEmpty();
    }

    /**
     * Works through the queued buckets under the entity and bucket budgets. Each bucket gives up
     * at most as many items as the entity budget has left. Items that no longer qualify are
     * re-added as they are, and the rest go to flushPendingJoinBucket. Example: a 3000-item bucket
     * handles 2048 this tick and keeps 952 for the next. Which level and bucket go first follows
     * HashMap order.
     */
    private static void flushPendingJoinItems() {
        if (JOIN_PENDING_ITEMS.isEmpty()) {
            return;
        }

        long startedAt = Config.DEBUG.get() ? System.nanoTime() : 0L;
        int remainingBudget = JOIN_FLUSH_ENTITY_BUDGET;
        int remainingBuckets = JOIN_FLUSH_BUCKET_BUDGET;
        int processedEntities = 0;
        int processedBuckets = 0;
        int capturedEntities = 0;
        int createdOrbs = 0;
        int replayedEntities = 0;

        Iterator<Map.Entry<Level, Map<JoinBucketKey, Deque<ItemEntity>>>> levelIterator = JOIN_PENDING_ITEMS.entrySet().iterator();
        while (levelIterator.hasNext() && remainingBudget > 0 && remainingBuckets > 0) {
            Map.Entry<Level, Map<JoinBucketKey, Deque<ItemEntity>>> levelEntry = levelIterator.next();
            Level level = levelEntry.getKey();
            Map<JoinBucketKey, Deque<ItemEntity>> levelItems = levelEntry.getValue();
            Iterator<Map.Entry<JoinBucketKey, Deque<ItemEntity>>> bucketIterator = levelItems.entrySet().iterator();
            while (bucketIterator.hasNext() && remainingBudget > 0 && remainingBuckets > 0) {
                Deque<ItemEntity> pending = bucketIterator.next().getValue();
                if (pending.isEmpty()) {
                    bucketIterator.remove();
                    continue;
                }

                int batchSize = Math.min(pending.size(), remainingBudget);
                List<ItemEntity> bucket = new ArrayList<>(batchSize);
                for (int index = 0; index < batchSize; index++) {
                    ItemEntity itemEntity = pending.pollFirst();
                    if (itemEntity == null) {
                        break;
                    }
                    // An item that stopped qualifying since it was queued is re-added with its
                    // flushing marker, unless it is already consumed.
                    if (!isNotPendingJoinCandidate(itemEntity)) {
                        bucket.add(itemEntity);
                    } else if (!isFullyAbsorbed(itemEntity)) {
                        JOIN_FLUSHING_ITEMS.add(itemEntity.getUUID());
                        level.addFreshEntity(itemEntity);
                        replayedEntities++;
                    }
                }

                if (!bucket.isEmpty()) {
                    JoinFlushResult result = flushPendingJoinBucket(level, bucket);
                    capturedEntities += result.capturedEntities();
                    createdOrbs += result.createdOrbs();
                    replayedEntities += result.replayedEntities();
                }

                // The full batch size is charged, including items that were re-added rather than
                // captured.
                remainingBudget -= batchSize;
                remainingBuckets--;
                processedEntities += batchSize;
                processedBuckets++;

                // Buckets and levels are dropped once empty. A partly drained bucket stays queued
                // for the next tick.
                if (pending.isEmpty()) {
                    bucketIterator.remove();
                }
            }
            if (levelItems.isEmpty()) {
                levelIterator.remove();
            }
        }

        if (Config.DEBUG.get() && processedBuckets > 0) {
            MatterOrb.debug(
                "Processed {} joining item entity/entities across {} bucket(s) in {} ms: captured {}, created {} Matter Orb(s), replayed {}; {} work remains.",
                processedEntities,
                processedBuckets,
                nanosToMillis(System.nanoTime() - startedAt),
                capturedEntities,
                createdOrbs,
                replayedEntities,
                JOIN_PENDING_ITEMS.isEmpty() ? "no" : "deferred"
            );
        }
    }

    /**
     * Rounds to one decimal place. Example: 1,234,567 ns becomes 12.34567, rounds to 12, and gives
     * 1.2 ms.
     */
    private static double nanosToMillis(long nanos) {
        return Math.round(nanos / 100_000.0) / 10.0;
    }

    /**
     * The first item sets the bucket's position and kind. The target is an orb remembered this
     * tick within the radius, or else the nearest orb in the level. New orbs are made only when
     * the bucket met its trigger, and they keep coming, each at the next spiral offset, until the
     * items run out or an orb absorbs nothing. Whatever still qualifies is re-added to the level.
     */
    private static JoinFlushResult flushPendingJoinBucket(Level level, List<ItemEntity> bucket) {
        bucket.removeIf(MatterOrbEvents::isNotPendingJoinCandidate);
        if (bucket.isEmpty()) {
            return JoinFlushResult.EMPTY;
        }

        double radius = Config.scanRadius();
        Vec3 position = bucket.getFirst().position();
        boolean temporary = MatterOrbStorage.isUnstackableForTemporaryOrb(bucket.getFirst().getItem());
        boolean suppressed = isSuppressedAt(level, position);

        ItemEntity orb = findRememberedJoinOrb(level, position, radius, temporary);
        if (orb == null) {
            List<ItemEntity> nearbyOrbs = findNearbyOrbs(bucket.getFirst(), radius, temporary);
            orb = nearbyOrbs.isEmpty() ? null : nearbyOrbs.getFirst();
        }

        int initialBucketSize = bucket.size();
        // A bucket made only of player drops, none of them direct death drops, uses the
        // player-drop trigger; any other bucket uses the orb trigger.
        int playerDropTrigger = isPlayerDropBatch(bucket)
            ? Config.playerDropTriggerItemEntities(temporary)
            : Config.orbTriggerItemEntities(temporary);
        boolean absorbedIntoExistingOrb = false;
        int capturedEntities = 0;
        int createdOrbs = 0;

        if (orb != null) {
            int absorbed = absorbJoiningItems(orb, bucket);
            // Leftovers after an existing orb fills may start new orbs only if the bucket was
            // large enough to begin with. Example with a trigger of 8: a 20-item bucket whose orb
            // takes 12 sends the other 8 to a new orb, while a 5-item bucket whose orb takes 3
            // re-adds its last 2.
            absorbedIntoExistingOrb = absorbed > 0 && initialBucketSize >= playerDropTrigger;
            capturedEntities += absorbed;
        }
        // Checking candidates again means the overflow loop and the replay only see items that
        // still qualify after absorption.
        bucket.removeIf(MatterOrbEvents::isNotPendingJoinCandidate);

        // Counting the existing orb as the first overflow places the first new orb at spiral index
        // 1 instead of on top of it.
        int createdOverflowOrbs = absorbedIntoExistingOrb ? 1 : 0;
        boolean createdOverflowOrb = absorbedIntoExistingOrb;
        while (!suppressed && shouldCreatePendingOverflowOrb(bucket, createdOverflowOrb, playerDropTrigger)) {
            ItemEntity createdOrb = createOrb(level, position.x, position.y, position.z, temporary, createdOverflowOrbs);
            int absorbed = absorbJoiningItems(createdOrb, bucket);
            // An orb that took nothing is freed and never added, which ends the loop.
            if (absorbed <= 0 || MatterOrbStorage.getStoredCount(createdOrb) <= 0L) {
                MatterOrbStorage.removeEntityStorage(createdOrb);
                break;
            }
            level.addFreshEntity(createdOrb);
            rememberJoinCreatedOrb(createdOrb);
            createdOverflowOrbs++;
            createdOverflowOrb = true;
            capturedEntities += absorbed;
            createdOrbs++;
            bucket.removeIf(MatterOrbEvents::isNotPendingJoinCandidate);
        }

        int replayedEntities = 0;
        // Each re-added item gets its flushing marker so the join event lets it in without queuing
        // it again.
        for (ItemEntity itemEntity : bucket) {
            if (isNotPendingJoinCandidate(itemEntity)) {
                continue;
            }
            JOIN_FLUSHING_ITEMS.add(itemEntity.getUUID());
            level.addFreshEntity(itemEntity);
            replayedEntities++;
        }
        return new JoinFlushResult(capturedEntities, createdOrbs, replayedEntities);
    }

    /**
     * Needs items left, plus either an orb already made for this bucket or a remaining count at or
     * above the trigger.
     */
    private static boolean shouldCreatePendingOverflowOrb(List<ItemEntity> bucket, boolean alreadyCreatedOverflowOrb, int trigger) {
        return !bucket.isEmpty() && (alreadyCreatedOverflowOrb || bucket.size() >= trigger);
    }

    private static boolean isPlayerDropBatch(List<ItemEntity> bucket) {
        return !bucket.isEmpty()
            && bucket.stream().allMatch(MatterOrbStorage::isPlayerDrop)
            && bucket.stream().noneMatch(MatterOrbEvents::isDirectPlayerDeathDrop);
    }

    private static List<ItemEntity> collectNearbyPendingItems(Level level, Vec3 position, double radius) {
        Map<JoinBucketKey, Deque<ItemEntity>> levelItems = JOIN_PENDING_ITEMS.get(level);
        if (levelItems == null || levelItems.isEmpty()) {
            return List.of();
        }

        double radiusSqr = radius * radius;
        List<ItemEntity> result = new ArrayList<>();
        JoinBucketKey center = JoinBucketKey.at(position, radius, false);
        for (int x = center.x - 1; x <= center.x + 1; x++) {
            for (int y = center.y - 1; y <= center.y + 1; y++) {
                for (int z = center.z - 1; z <= center.z + 1; z++) {
                    collectPendingBucket(levelItems.get(new JoinBucketKey(x, y, z, false)), position, radiusSqr, result);
                    collectPendingBucket(levelItems.get(new JoinBucketKey(x, y, z, true)), position, radiusSqr, result);
                }
            }
        }
        result.sort(Comparator.comparingDouble(item -> item.position().distanceToSqr(position)));
        return result;
    }

    private static void cleanupPendingJoinItems(Level level, Vec3 position, double radius) {
        Map<JoinBucketKey, Deque<ItemEntity>> levelItems = JOIN_PENDING_ITEMS.get(level);
        if (levelItems == null) {
            return;
        }

        JoinBucketKey center = JoinBucketKey.at(position, radius, false);
        for (int x = center.x - 1; x <= center.x + 1; x++) {
            for (int y = center.y - 1; y <= center.y + 1; y++) {
                for (int z = center.z - 1; z <= center.z + 1; z++) {
                    cleanupPendingBucket(levelItems.get(new JoinBucketKey(x, y, z, false)));
                    cleanupPendingBucket(levelItems.get(new JoinBucketKey(x, y, z, true)));
                }
            }
        }
    }

    private static void collectPendingBucket(Deque<ItemEntity> bucket, Vec3 position, double radiusSqr, List<ItemEntity> result) {
        if (bucket == null) {
            return;
        }
        bucket.removeIf(MatterOrbEvents::isNotPendingJoinCandidate);
        for (ItemEntity itemEntity : bucket) {
            if (itemEntity.position().distanceToSqr(position) <= radiusSqr) {
                result.add(itemEntity);
            }
        }
    }

    private static void cleanupPendingBucket(Deque<ItemEntity> bucket) {
        if (bucket != null) {
            bucket.removeIf(MatterOrbEvents::isNotPendingJoinCandidate);
        }
    }

    /**
     * Uses the same test as the join decision, so an item queued under one config or state can
     * drop out of the queue after that changes.
     */
    private static boolean isNotPendingJoinCandidate(ItemEntity itemEntity) {
        return !canAbsorbJoiningItem(itemEntity);
    }

    /**
     * Only live orbs are kept. One orb is stored per grid cell and kind, and a later orb in the
     * same cell replaces an earlier one.
     */
    private static void rememberJoinCreatedOrb(ItemEntity orb) {
        if (!MatterOrbStorage.isMatterOrb(orb) || !orb.isAlive()) {
            return;
        }
        JOIN_CREATED_ORBS.computeIfAbsent(orb.level(), ignored -> new HashMap<>())
            .put(
                JoinBucketKey.at(orb.position(), Config.scanRadius(), MatterOrbStorage.isTemporaryMatterOrb(orb)),
                orb
            );
    }

    private static ItemEntity findRememberedJoinOrb(Level level, Vec3 position, double radius) {
        return findRememberedJoinOrb(level, position, radius, false);
    }

    /**
     * Because a cell is at least as large as the radius, any orb within the radius lies in one of
     * the 3 x 3 x 3 cells around the position, so only those 27 keys are checked. Returns the
     * closest live orb of the requested kind within the radius.
     */
    private static ItemEntity findRememberedJoinOrb(Level level, Vec3 position, double radius, boolean temporary) {
        Map<JoinBucketKey, ItemEntity> levelOrbs = JOIN_CREATED_ORBS.get(level);
        if (levelOrbs == null || levelOrbs.isEmpty()) {
            return null;
        }

        double radiusSqr = radius * radius;
        ItemEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        JoinBucketKey center = JoinBucketKey.at(position, radius, temporary);
        for (int x = center.x - 1; x <= center.x + 1; x++) {
            for (int y = center.y - 1; y <= center.y + 1; y++) {
                for (int z = center.z - 1; z <= center.z + 1; z++) {
                    ItemEntity orb = levelOrbs.get(new JoinBucketKey(x, y, z, temporary));
                    if (orb == null || !orb.isAlive() || !MatterOrbStorage.isMatterOrb(orb)) {
                        continue;
                    }
                    double distance = orb.position().distanceToSqr(position);
                    if (distance <= radiusSqr && distance < closestDistance) {
                        closest = orb;
                        closestDistance = distance;
                    }
                }
            }
        }
        return closest;
    }

    private static void earlyCaptureDrops(Collection<ItemEntity> drops, Level level, Vec3 position, boolean playerDrops, String source) {
        earlyCaptureDrops(drops, level, position, playerDrops, false, source);
    }

    /**
     * Works on a drop list before its entities spawn. It skips the list near a suppressor and
     * marks player drops as death or ordinary drops. Stackable items are captured first, then
     * temporary ones. Any orb created is added to the same list, so it spawns with the other
     * drops. Drops that were consumed are then removed from the list.
     */
    private static void earlyCaptureDrops(Collection<ItemEntity> drops, Level level, Vec3 position, boolean playerDrops, boolean directPlayerDeathDrops, String source) {
        if (!Config.ENABLED.get() || !Config.earlyCaptureDrops() || level.isClientSide()) {
            return;
        }
        if (isSuppressedAt(level, position)) {
            MatterOrb.debug(
                "Skipped early Matter Orb creation for {} drops at [{}, {}, {}] because a suppressor block is nearby.",
                source,
                position.x,
                position.y,
                position.z
            );
            return;
        }

        if (playerDrops) {
            for (ItemEntity drop : drops) {
                if (directPlayerDeathDrops) {
                    MatterOrbStorage.markPlayerDeathDrop(drop);
                } else {
                    MatterOrbStorage.markPlayerDrop(drop);
                }
            }
        }

        int capturedOrbs = earlyCaptureDropsOfType(drops, level, position, playerDrops, directPlayerDeathDrops, source, false);
        capturedOrbs += earlyCaptureDropsOfType(drops, level, position, playerDrops, directPlayerDeathDrops, source, true);
        if (capturedOrbs > 0) {
            drops.removeIf(drop -> !drop.isAlive() || drop.getItem().isEmpty());
        }
    }

    /**
     * Repeats capture passes until no candidates remain or a pass captures nothing. The trigger
     * only gates the first orb. Example with a trigger of 4: three drops produce nothing, but ten
     * drops whose first orb fills at seven send the last three to a second orb. Direct death drops
     * use a trigger of 1. Drops of a non-player entity always go to new orbs, even with orbs
     * nearby.
     */
    private static int earlyCaptureDropsOfType(Collection<ItemEntity> drops, Level level, Vec3 position, boolean playerDrops, boolean directPlayerDeathDrops, String source, boolean temporary) {
        int capturedOrbs = 0;
        while (true) {
            List<ItemEntity> candidates = drops.stream()
                .filter(drop -> playerDrops ? MatterOrbStorage.canAbsorbPlayerDrop(drop) : MatterOrbStorage.canAbsorb(drop))
                .filter(drop -> MatterOrbStorage.isUnstackableForTemporaryOrb(drop.getItem()) == temporary)
                .toList();
            List<ItemEntity> nearbyOrbs = findNearbyOrbs(level, position, Config.scanRadius(), temporary);
            int trigger = directPlayerDeathDrops
                ? 1
                : playerDrops
                    ? (nearbyOrbs.isEmpty() ? Config.playerDropTriggerItemEntities(temporary) : Config.orbTriggerItemEntities(temporary))
                    : Config.orbTriggerItemEntities(temporary);
            if (candidates.isEmpty() || (capturedOrbs == 0 && candidates.size() < trigger)) {
                break;
            }
            // THRESHOLD player drops near an existing orb are not captured now. Their absorb delay
            // is started so the orb takes them later in the world.
            if (playerDrops && !directPlayerDeathDrops
                && Config.playerDropCaptureMode() == Config.PlayerDropCaptureMode.THRESHOLD
                && !nearbyOrbs.isEmpty()) {
                for (ItemEntity candidate : candidates) {
                    MatterOrbStorage.ensureExistingOrbAbsorbDelay(candidate);
                }
                break;
            }

            // Other player drops with an orb in range go straight into the nearest orb, and the
            // loop runs again for any drops it could not hold.
            if (playerDrops && !nearbyOrbs.isEmpty()) {
                ItemEntity targetOrb = nearbyOrbs.getFirst();
                int absorbed = MatterOrbStorage.absorbAllPlayerDropsImmediately(targetOrb, candidates);
                if (absorbed <= 0) {
                    break;
                }
                capturedOrbs++;
                MatterOrb.debug(
                    "Early-captured {} {} drop entity/entities into existing {} Matter Orb {} at [{}, {}, {}].",
                    absorbed,
                    source,
                    temporary ? "temporary" : "normal",
                    targetOrb.getUUID(),
                    targetOrb.blockPosition().getX(),
                    targetOrb.blockPosition().getY(),
                    targetOrb.blockPosition().getZ()
                );
                continue;
            }

            // The number of orbs captured so far is the spiral offset, so successive orbs do not
            // overlap.
            ItemEntity orb = createOrb(level, position.x, position.y, position.z, temporary, capturedOrbs);
            int absorbed = playerDrops
                ? MatterOrbStorage.absorbAllPlayerDropsImmediately(orb, candidates)
                : MatterOrbStorage.absorbAllImmediately(orb, candidates);
            if (absorbed <= 0 || MatterOrbStorage.getStoredCount(orb) <= 0L) {
                MatterOrbStorage.removeEntityStorage(orb);
                break;
            }
            capturedOrbs++;
            drops.add(orb);
            MatterOrb.debug(
                "Early-captured {} {} drop entity/entities into {} Matter Orb {} at [{}, {}, {}].",
                absorbed,
                source,
                temporary ? "temporary" : "normal",
                orb.getUUID(),
                orb.blockPosition().getX(),
                orb.blockPosition().getY(),
                orb.blockPosition().getZ()
            );
        }
        return capturedOrbs;
    }

    private static boolean isSuppressedAt(Level level, Vec3 position) {
        return MatterOrbSuppressorIndex.contains(level, position);
    }

    /**
     * Treats a not-yet-marked item that still has a pickup delay as a player drop when a
     * non-spectator player is within max(2, scanRadius). Disassembled drops, ALWAYS mode, or the
     * protection being off skip this.
     */
    private static void markDelayedPlayerDrop(ItemEntity itemEntity) {
        if (!Config.protectDelayedPlayerDrops()
                || Config.playerDropCaptureMode() == Config.PlayerDropCaptureMode.ALWAYS
                || MatterOrbStorage.isPlayerDrop(itemEntity)
                || MatterOrbStorage.isDisassembledDrop(itemEntity)
                || !itemEntity.hasPickUpDelay()) {
            return;
        }

        double radius = Math.max(2.0, Config.scanRadius());
        AABB box = itemEntity.getBoundingBox().inflate(radius);
        boolean nearPlayer = !itemEntity.level()
            .getEntitiesOfClass(Player.class, box, player -> !player.isSpectator())
            .isEmpty();
        if (nearPlayer) {
            MatterOrbStorage.markPlayerDrop(itemEntity);
        }
    }

    /**
     * Staggers scans by entity id so items do not all scan on the same tick. Example: interval 10,
     * tickCount 3 and id 37 give 40 mod 10 = 0, so this is a scan tick. floorMod keeps the result
     * non-negative.
     */
    private static boolean isScanTick(ItemEntity itemEntity) {
        int interval = Math.max(1, Config.scanInterval());
        return Math.floorMod(itemEntity.tickCount + itemEntity.getId(), interval) == 0;
    }

    /**
     * The three tools are told apart only by their item type.
     */
    private static boolean isOrbTool(ItemStack stack) {
        return isOrbPicker(stack) || isOrbDestroyer(stack) || isOrbDisassembler(stack);
    }

    private static boolean isOrbPicker(ItemStack stack) {
        return stack.is(MatterOrb.MATTER_ORB_PICKER.get());
    }

    private static boolean isOrbDestroyer(ItemStack stack) {
        return stack.is(MatterOrb.MATTER_ORB_DESTROYER.get());
    }

    private static boolean isOrbDisassembler(ItemStack stack) {
        return stack.is(MatterOrb.MATTER_ORB_DISASSEMBLER.get());
    }

    /**
     * Counts the room in the main inventory list: the merge room of each matching stack, plus a
     * full stack for each empty slot. The offhand only adds merge room. Example: incoming 64 dirt
     * with one slot of 40 dirt and two empty slots gives 24 + 64 + 64 = 152.
     */
    private static int countAvailableInventorySpace(Player player, ItemStack incoming) {
        if (incoming.isEmpty()) {
            return 0;
        }

        Inventory inventory = player.getInventory();
        int total = 0;
        for (ItemStack existing : inventory.items) {
            total += countMergeRoom(inventory, existing, incoming);
            if (existing.isEmpty()) {
                total += Math.min(incoming.getMaxStackSize(), inventory.getMaxStackSize(incoming));
            }
        }
        total += countMergeRoom(inventory, player.getOffhandItem(), incoming);
        return total;
    }

    /**
     * Room left in a stack that could merge with the incoming one. It uses the lower of the item's
     * own limit and the inventory's limit, and never goes below zero.
     */
    private static int countMergeRoom(Inventory inventory, ItemStack existing, ItemStack incoming) {
        if (existing.isEmpty() || !existing.isStackable() || !ItemStack.isSameItemSameComponents(existing, incoming)) {
            return 0;
        }
        int limit = Math.min(existing.getMaxStackSize(), inventory.getMaxStackSize(existing));
        return Math.max(0, limit - existing.getCount());
    }

    /**
     * Pending confirmation for destroying or disassembling one orb, tied to the orb's UUID and its
     * stored count when the warning was given.
     */
    private static final class DisassembleConfirmation {
        private final UUID orbId;
        private final long storedCount;
        private final long createdAtTick;
        private final long expiresAtTick;

        private DisassembleConfirmation(UUID orbId, long storedCount, long createdAtTick, long expiresAtTick) {
            this.orbId = orbId;
            this.storedCount = storedCount;
            this.createdAtTick = createdAtTick;
            this.expiresAtTick = expiresAtTick;
        }

        /**
         * A match needs the same orb and count, a later tick than the warning, and a tick no later
         * than the expiry.
         */
        private boolean matches(UUID orbId, long storedCount, long now) {
            return this.orbId.equals(orbId)
                && this.storedCount == storedCount
                && now > createdAtTick
                && now <= expiresAtTick;
        }

        /**
         * Detects a repeat request in the very tick of the warning, which refreshes the record
         * without sending the chat message again.
         */
        private boolean isSameTickWarning(UUID orbId, long storedCount, long now) {
            return this.orbId.equals(orbId)
                && this.storedCount == storedCount
                && now == createdAtTick;
        }
    }

    /**
     * Pending confirmation for breaking one block in one dimension. Like the orb confirmations, a
     * match needs a later tick than the request, within the window.
     */
    private record ContainerBreakConfirmation(ResourceKey<Level> dimension, BlockPos pos, long createdAtTick, long expiresAtTick) {
        private boolean matches(ResourceKey<Level> dimension, BlockPos pos, long now) {
            return this.dimension.equals(dimension)
                && this.pos.equals(pos)
                && now > createdAtTick
                && now <= expiresAtTick;
        }
    }

    /**
     * Grid cell key for join buckets and remembered orbs. A cell's edge is the scan radius rounded
     * up, and the temporary flag keeps the two kinds of orb apart within one cell.
     */
    private record JoinBucketKey(int x, int y, int z, boolean temporary) {
        static JoinBucketKey at(Vec3 position, double radius, boolean temporary) {
            int cellSize = cellSize(radius);
            return new JoinBucketKey(
                (int) Math.floor(position.x / cellSize),
                (int) Math.floor(position.y / cellSize),
                (int) Math.floor(position.z / cellSize),
                temporary
            );
        }

        /**
         * Never below 1, so a radius of 0 or less still gives one-block cells.
         */
        private static int cellSize(double radius) {
            return Math.max(1, (int) Math.ceil(radius));
        }
    }

    /**
     * Counts from one bucket flush, added up into the debug summary line.
     */
    private record JoinFlushResult(int capturedEntities, int createdOrbs, int replayedEntities) {
        private static final JoinFlushResult EMPTY = new JoinFlushResult(0, 0, 0);
    }

    /**
     * Reason written to the log when a container break is refused.
     */
    private enum ContainerCaptureFailure {
        TEMPORARY_ORB_LIMIT,
        CAPACITY_LIMIT,
        EXTRACTION_LIMIT,
        SLOT_LIMIT,
        UNSUPPORTED_HANDLER
    }

    /**
     * Three outcomes: not triggered (break normally), triggered and safe (capture), or triggered
     * and unsafe with a reason (refuse). Unsafe results count as triggered so onBlockBreak reaches
     * the safety check.
     */
    private record ContainerCaptureAssessment(boolean triggered, boolean safe, boolean hasContents, ContainerCaptureFailure reason) {
        private static final ContainerCaptureAssessment NOT_TRIGGERED = new ContainerCaptureAssessment(false, false, false, null);
        private static final ContainerCaptureAssessment SAFE = new ContainerCaptureAssessment(true, true, true, null);

        private static ContainerCaptureAssessment notTriggered(boolean hasContents) {
            return hasContents ? new ContainerCaptureAssessment(false, false, true, null) : NOT_TRIGGERED;
        }

        private static ContainerCaptureAssessment unsafe(ContainerCaptureFailure reason, boolean hasContents) {
            return new ContainerCaptureAssessment(true, false, hasContents, reason);
        }
    }

    /**
     * stacks holds the drained items and complete tells whether the container ended up fully
     * empty. originalSlots is filled only by set-based drains, and extractedSlots only by
     * extraction drains; restoreDrain uses whichever applies.
     */
    private record DrainResult(List<ItemStack> stacks, boolean complete,
                               List<SlotSnapshot> originalSlots, List<ExtractedSlot> extractedSlots) {
    }

    /**
     * A slot's full contents taken before it was cleared.
     */
    private record SlotSnapshot(int slot, ItemStack stack) {
    }

    /**
     * One extractItem result and the slot it came from.
     */
    private record ExtractedSlot(int slot, ItemStack stack) {
    }
}

/*
 * Implements a wrench item that keeps a selected recycler, a bind mode and an optional first area
 * corner in the stack's custom data, and edits a recycler's bound containers when used on blocks
 * server-side. useOn reads that state through the static getters, which work on a copy of the tag,
 * and writes it back through setters that replace the whole CUSTOM_DATA component. Clicking a
 * recycler selects it, or clears its bindings on a shift-click. Clicking any other block binds,
 * adds, removes or area-scans containers, depending on the mode. A block counts as a container
 * only when it has a block entity that exposes an item handler on the side facing the recycler.
 */
package com.velrovan.matter_orb;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public class MatterOrbWrenchItem extends Item {

	/**
	 * The four selection keys are always written together, and getSelectedRecycler treats the
	 * selection as absent unless all four are present.
	 */
	private static final String TARGET_DIMENSION_KEY = "SelectedRecyclerDimension";
	private static final String TARGET_X_KEY = "SelectedRecyclerX";
	private static final String TARGET_Y_KEY = "SelectedRecyclerY";
	private static final String TARGET_Z_KEY = "SelectedRecyclerZ";
	/**
	 * Stored as the enum constant's name, and read back through BindMode.byName, so a missing or
	 * unknown value means SINGLE.
	 */
	private static final String MODE_KEY = "BindMode";
	/**
	 * The first-corner keys only hold state between the two clicks of an AREA bind, and are
	 * removed by almost every other action and by any mode change.
	 */
	private static final String FIRST_CORNER_DIMENSION_KEY = "FirstCornerDimension";
	private static final String FIRST_CORNER_X_KEY = "FirstCornerX";
	private static final String FIRST_CORNER_Y_KEY = "FirstCornerY";
	private static final String FIRST_CORNER_Z_KEY = "FirstCornerZ";

	public MatterOrbWrenchItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		// The client reports success without touching the stack, so every stack and recycler
		// change happens once, on the server.
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}

		Player player = context.getPlayer();
		// Every branch below sends the player a message, so a use with no player is passed on
		// untouched.
		if (player == null) {
			return InteractionResult.PASS;
		}

		BlockPos clickedPos = context.getClickedPos();
		BlockEntity clickedBlockEntity = level.getBlockEntity(clickedPos);
		ItemStack stack = context.getItemInHand();
		BindMode bindMode = getBindMode(stack);

		// Any click on a recycler selects it, except a shift-click on the recycler that is already
		// selected, which clears that recycler's bindings instead.
		if (clickedBlockEntity instanceof MatterOrbRecyclerBlockEntity recycler) {
			// matches compares dimension and position, so shift-clicking a different recycler
			// simply reselects it rather than clearing anything.
			if (player.isShiftKeyDown() && getSelectedRecycler(stack).filter(selection -> selection.matches(level.dimension(), clickedPos)).isPresent()) {
				recycler.clearBoundContainers();
				clearFirstCorner(stack);
				player.displayClientMessage(Component.translatable("message.matterorb.wrench.cleared", clickedPos.getX(), clickedPos.getY(), clickedPos.getZ()).withStyle(ChatFormatting.YELLOW), true);
				MatterOrb.debug("{} cleared the bound container on Matter Orb Recycler at [{}, {}, {}].", player.getGameProfile().getName(), clickedPos.getX(), clickedPos.getY(), clickedPos.getZ());
				return InteractionResult.CONSUME;
			}

			setSelectedRecycler(stack, level.dimension(), clickedPos);
			// Dropping the corner keeps a half-drawn area begun for the previous selection from
			// being finished against the new one.
			clearFirstCorner(stack);
			player.displayClientMessage(Component.translatable("message.matterorb.wrench.selected", clickedPos.getX(), clickedPos.getY(), clickedPos.getZ()).withStyle(ChatFormatting.AQUA), true);
			MatterOrb.debug("{} selected Matter Orb Recycler at [{}, {}, {}] with the wrench.", player.getGameProfile().getName(), clickedPos.getX(), clickedPos.getY(), clickedPos.getZ());
			return InteractionResult.CONSUME;
		}

		// With nothing selected the wrench has no work to do on ordinary blocks, so the
		// interaction is passed on.
		Optional<Selection> selection = getSelectedRecycler(stack);
		if (selection.isEmpty()) {
			return InteractionResult.PASS;
		}

		Selection selected = selection.get();
		if (!selected.dimension().equals(level.dimension())) {
			player.displayClientMessage(Component.translatable("message.matterorb.wrench.wrong_dimension").withStyle(ChatFormatting.RED), true);
			return InteractionResult.CONSUME;
		}

		// The stored selection can outlive its block, so the recycler is looked up again on every
		// use rather than trusted from the stack.
		BlockEntity recyclerEntity = level.getBlockEntity(selected.pos());
		if (!(recyclerEntity instanceof MatterOrbRecyclerBlockEntity recycler)) {
			player.displayClientMessage(Component.translatable("message.matterorb.wrench.recycler_missing").withStyle(ChatFormatting.RED), true);
			return InteractionResult.CONSUME;
		}

		// An AREA bind takes two clicks: the first stores a corner, and the second scans the box
		// between them. A stored corner from another dimension is replaced rather than paired.
		if (bindMode == BindMode.AREA) {
			Optional<Corner> firstCorner = getFirstCorner(stack);
			if (firstCorner.isEmpty() || !firstCorner.get().dimension().equals(level.dimension())) {
				setFirstCorner(stack, level.dimension(), clickedPos);
				player.displayClientMessage(Component.translatable("message.matterorb.wrench.area_first", clickedPos.getX(), clickedPos.getY(), clickedPos.getZ()).withStyle(ChatFormatting.AQUA), true);
				return InteractionResult.CONSUME;
			}

			List<MatterOrbRecyclerBlockEntity.BoundContainer> containers = findContainersInArea(level, selected.pos(), firstCorner.get().pos(), clickedPos);
			// The corner is cleared even when the scan finds nothing, so the next click always
			// starts a new area.
			clearFirstCorner(stack);
			if (containers.isEmpty()) {
				player.displayClientMessage(Component.translatable("message.matterorb.wrench.area_empty").withStyle(ChatFormatting.RED), true);
				return InteractionResult.CONSUME;
			}

			recycler.bindContainers(containers);
			player.displayClientMessage(Component.translatable("message.matterorb.wrench.area_bound", selected.pos().getX(), selected.pos().getY(), selected.pos().getZ(), containers.size()).withStyle(ChatFormatting.GREEN), true);
			MatterOrb.debug("{} bound Matter Orb Recycler at [{}, {}, {}] to {} container(s) in an area.", player.getGameProfile().getName(), selected.pos().getX(), selected.pos().getY(), selected.pos().getZ(), containers.size());
			return InteractionResult.CONSUME;
		}

		// Every non-area mode, REMOVE included, requires the clicked block to qualify as a
		// container before the target is built.
		if (!isContainer(level, selected.pos(), clickedPos)) {
			player.displayClientMessage(Component.translatable("message.matterorb.wrench.invalid_target").withStyle(ChatFormatting.RED), true);
			return InteractionResult.CONSUME;
		}

		// immutable() keeps the stored position from following any later change to the context's
		// position object.
		MatterOrbRecyclerBlockEntity.BoundContainer target = new MatterOrbRecyclerBlockEntity.BoundContainer(level.dimension(), clickedPos.immutable());
		clearFirstCorner(stack);
		// removeBoundContainer reports false when the target was not bound, and that case only
		// produces a notice.
		if (bindMode == BindMode.REMOVE) {
			if (!recycler.removeBoundContainer(target)) {
				player.displayClientMessage(Component.translatable("message.matterorb.wrench.not_bound", selected.pos().getX(), selected.pos().getY(), selected.pos().getZ(), clickedPos.getX(), clickedPos.getY(), clickedPos.getZ()).withStyle(ChatFormatting.YELLOW), true);
				return InteractionResult.CONSUME;
			}

			player.displayClientMessage(Component.translatable("message.matterorb.wrench.removed", selected.pos().getX(), selected.pos().getY(), selected.pos().getZ(), clickedPos.getX(), clickedPos.getY(), clickedPos.getZ()).withStyle(ChatFormatting.GREEN), true);
			return InteractionResult.CONSUME;
		}

		// MULTI refuses duplicates and stops at MAX_BOUND_CONTAINERS. Only after both checks pass
		// does it append a single target.
		if (bindMode == BindMode.MULTI) {
			if (recycler.hasBoundContainer(target)) {
				player.displayClientMessage(Component.translatable("message.matterorb.wrench.already_bound", selected.pos().getX(), selected.pos().getY(), selected.pos().getZ(), clickedPos.getX(), clickedPos.getY(), clickedPos.getZ()).withStyle(ChatFormatting.YELLOW), true);
				return InteractionResult.CONSUME;
			}

			if (recycler.getBoundContainers().size() >= MatterOrbRecyclerBlockEntity.MAX_BOUND_CONTAINERS) {
				player.displayClientMessage(Component.translatable("message.matterorb.wrench.bind_full", MatterOrbRecyclerBlockEntity.MAX_BOUND_CONTAINERS).withStyle(ChatFormatting.RED), true);
				return InteractionResult.CONSUME;
			}

			recycler.addBoundContainer(target);
			player.displayClientMessage(Component.translatable("message.matterorb.wrench.added", selected.pos().getX(), selected.pos().getY(), selected.pos().getZ(), clickedPos.getX(), clickedPos.getY(), clickedPos.getZ()).withStyle(ChatFormatting.GREEN), true);
			return InteractionResult.CONSUME;
		}

		// SINGLE, the fallback mode, hands bindContainers a one-element list, the same call the
		// area branch uses with its scan result.
		recycler.bindContainers(List.of(target));
		player.displayClientMessage(Component.translatable("message.matterorb.wrench.bound", selected.pos().getX(), selected.pos().getY(), selected.pos().getZ(), clickedPos.getX(), clickedPos.getY(), clickedPos.getZ()).withStyle(ChatFormatting.GREEN), true);
		MatterOrb.debug("{} bound Matter Orb Recycler at [{}, {}, {}] to container at [{}, {}, {}].", player.getGameProfile().getName(), selected.pos().getX(), selected.pos().getY(), selected.pos().getZ(), clickedPos.getX(), clickedPos.getY(), clickedPos.getZ());
		return InteractionResult.CONSUME;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable("tooltip.matterorb.item.wrench").withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.translatable("tooltip.matterorb.wrench.mode", getBindMode(stack).getDisplayName()).withStyle(ChatFormatting.YELLOW));
		getSelectedRecycler(stack).ifPresent(selection -> tooltip.add(Component.translatable("tooltip.matterorb.wrench.selected", selection.pos().getX(), selection.pos().getY(), selection.pos().getZ()).withStyle(ChatFormatting.AQUA)));
		getFirstCorner(stack).ifPresent(corner -> tooltip.add(Component.translatable("tooltip.matterorb.wrench.first_corner", corner.pos().getX(), corner.pos().getY(), corner.pos().getZ()).withStyle(ChatFormatting.LIGHT_PURPLE)));
		if (getSelectedRecycler(stack).isEmpty()) {
			tooltip.add(Component.translatable("tooltip.matterorb.wrench.hint").withStyle(ChatFormatting.GRAY));
		} else {
			tooltip.add(Component.translatable("tooltip.matterorb.wrench.bind_hint").withStyle(ChatFormatting.GRAY));
		}
	}

	/**
	 * Returns empty when any of the four keys is missing or the stored dimension string does not
	 * parse as a resource location. The tag is a copy, so reading never changes the stack.
	 */
	public static Optional<Selection> getSelectedRecycler(ItemStack stack) {
		CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = data.copyTag();
		if (!tag.contains(TARGET_DIMENSION_KEY) || !tag.contains(TARGET_X_KEY) || !tag.contains(TARGET_Y_KEY) || !tag.contains(TARGET_Z_KEY)) {
			return Optional.empty();
		}

		ResourceLocation dimensionId = ResourceLocation.tryParse(tag.getString(TARGET_DIMENSION_KEY));
		if (dimensionId == null) {
			return Optional.empty();
		}

		return Optional.of(new Selection(ResourceKey.create(Registries.DIMENSION, dimensionId), new BlockPos(tag.getInt(TARGET_X_KEY), tag.getInt(TARGET_Y_KEY), tag.getInt(TARGET_Z_KEY))));
	}

	/**
	 * Copies the existing tag so that the mode and corner keys survive, then sets a fresh
	 * CustomData, because the stored component is not edited in place.
	 */
	public static void setSelectedRecycler(ItemStack stack, ResourceKey<Level> dimension, BlockPos pos) {
		CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = data.copyTag();
		tag.putString(TARGET_DIMENSION_KEY, dimension.location().toString());
		tag.putInt(TARGET_X_KEY, pos.getX());
		tag.putInt(TARGET_Y_KEY, pos.getY());
		tag.putInt(TARGET_Z_KEY, pos.getZ());
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	/**
	 * byName falls back to SINGLE for any string that names no constant.
	 */
	public static BindMode getBindMode(ItemStack stack) {
		CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		return BindMode.byName(data.copyTag().getString(MODE_KEY));
	}

	/**
	 * Rotates by a signed number of steps, wrapping around the enum. For example, AREA plus 1
	 * gives SINGLE, and SINGLE minus 1 gives AREA. The new mode and the cleared corner go into one
	 * tag write.
	 */
	public static BindMode cycleBindMode(ItemStack stack, int steps) {
		BindMode mode = getBindMode(stack).rotate(steps);
		CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = data.copyTag();
		tag.putString(MODE_KEY, mode.name());
		clearFirstCorner(tag);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		return mode;
	}

	/**
	 * Mirrors getSelectedRecycler, but reads the corner keys.
	 */
	public static Optional<Corner> getFirstCorner(ItemStack stack) {
		CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = data.copyTag();
		if (!tag.contains(FIRST_CORNER_DIMENSION_KEY) || !tag.contains(FIRST_CORNER_X_KEY) || !tag.contains(FIRST_CORNER_Y_KEY) || !tag.contains(FIRST_CORNER_Z_KEY)) {
			return Optional.empty();
		}

		ResourceLocation dimensionId = ResourceLocation.tryParse(tag.getString(FIRST_CORNER_DIMENSION_KEY));
		if (dimensionId == null) {
			return Optional.empty();
		}

		return Optional.of(new Corner(ResourceKey.create(Registries.DIMENSION, dimensionId), new BlockPos(tag.getInt(FIRST_CORNER_X_KEY), tag.getInt(FIRST_CORNER_Y_KEY), tag.getInt(FIRST_CORNER_Z_KEY))));
	}

	private static void setFirstCorner(ItemStack stack, ResourceKey<Level> dimension, BlockPos pos) {
		CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = data.copyTag();
		tag.putString(FIRST_CORNER_DIMENSION_KEY, dimension.location().toString());
		tag.putInt(FIRST_CORNER_X_KEY, pos.getX());
		tag.putInt(FIRST_CORNER_Y_KEY, pos.getY());
		tag.putInt(FIRST_CORNER_Z_KEY, pos.getZ());
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	private static void clearFirstCorner(ItemStack stack) {
		CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = data.copyTag();
		clearFirstCorner(tag);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	/**
	 * Works on a caller's tag so that cycleBindMode can combine this with its own edit in a single
	 * set.
	 */
	private static void clearFirstCorner(CompoundTag tag) {
		tag.remove(FIRST_CORNER_DIMENSION_KEY);
		tag.remove(FIRST_CORNER_X_KEY);
		tag.remove(FIRST_CORNER_Y_KEY);
		tag.remove(FIRST_CORNER_Z_KEY);
	}

	/**
	 * Normalises the two clicks into per-axis minimum and maximum corners, so click order does not
	 * matter. For example, (5,64,2) and (3,60,4) give min (3,60,2) and max (5,64,4), a box of
	 * 3×5×3 = 45 positions. The scan stops once MAX_BOUND_CONTAINERS containers are found.
	 */
	private static List<MatterOrbRecyclerBlockEntity.BoundContainer> findContainersInArea(Level level, BlockPos recyclerPos, BlockPos first, BlockPos second) {
		List<MatterOrbRecyclerBlockEntity.BoundContainer> containers = new ArrayList<>();
		BlockPos min = new BlockPos(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ()));
		BlockPos max = new BlockPos(Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()), Math.max(first.getZ(), second.getZ()));

		// betweenClosed reuses a single mutable position for every step, which is why each
		// position is copied with immutable() before it is kept.
		for (BlockPos mutablePos : BlockPos.betweenClosed(min, max)) {
			if (containers.size() >= MatterOrbRecyclerBlockEntity.MAX_BOUND_CONTAINERS) {
				break;
			}

			BlockPos pos = mutablePos.immutable();
			if (isContainer(level, recyclerPos, pos)) {
				containers.add(new MatterOrbRecyclerBlockEntity.BoundContainer(level.dimension(), pos));
			}
		}

		return containers;
	}

	/**
	 * The capability is requested for the face pointing toward the recycler, so a block that
	 * exposes items only on some sides qualifies only when the recycler lies on one of those
	 * sides.
	 */
	private static boolean isContainer(Level level, BlockPos recyclerPos, BlockPos pos) {
		BlockEntity targetEntity = level.getBlockEntity(pos);
		if (targetEntity == null) {
			return false;
		}

		IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, level.getBlockState(pos), targetEntity, directionFromContainerToRecycler(pos, recyclerPos));
		return handler != null;
	}

	/**
	 * Picks the axis with the largest offset from container to recycler, with ties going to Y and
	 * then X. The +0.5 centre offsets cancel out. For example, a container at (0,0,0) and a
	 * recycler at (3,1,-3) give deltas 3, 1 and -3, so X wins its tie with Z and the result is
	 * EAST. Equal positions give UP.
	 */
	private static Direction directionFromContainerToRecycler(BlockPos containerPos, BlockPos recyclerPos) {
		double deltaX = recyclerPos.getX() + 0.5D - (containerPos.getX() + 0.5D);
		double deltaY = recyclerPos.getY() + 0.5D - (containerPos.getY() + 0.5D);
		double deltaZ = recyclerPos.getZ() + 0.5D - (containerPos.getZ() + 0.5D);
		double absX = Math.abs(deltaX);
		double absY = Math.abs(deltaY);
		double absZ = Math.abs(deltaZ);

		if (absY >= absX && absY >= absZ) {
			return deltaY >= 0.0D ? Direction.UP : Direction.DOWN;
		}

		if (absX >= absZ) {
			return deltaX >= 0.0D ? Direction.EAST : Direction.WEST;
		}

		return deltaZ >= 0.0D ? Direction.SOUTH : Direction.NORTH;
	}

	/**
	 * Identifies the selected recycler by dimension and position, since a position alone is
	 * ambiguous across dimensions.
	 */
	public record Selection(ResourceKey<Level> dimension, BlockPos pos) {
		boolean matches(ResourceKey<Level> dimension, BlockPos pos) {
			return this.dimension.equals(dimension) && this.pos.equals(pos);
		}
	}

	/**
	 * Same shape as Selection, but holds the pending first corner of an AREA bind.
	 */
	public record Corner(ResourceKey<Level> dimension, BlockPos pos) {
	}

	/**
	 * Declaration order sets the cycle order used by rotate and the ordinals it wraps over.
	 */
	public enum BindMode {
		SINGLE,
		MULTI,
		REMOVE,
		AREA;

		/**
		 * Matches case-insensitively and returns SINGLE for anything unrecognised, so a stack with
		 * no stored mode behaves as SINGLE.
		 */
		static BindMode byName(String name) {
			for (BindMode mode : values()) {
				if (mode.name().equalsIgnoreCase(name)) {
					return mode;
				}
			}
			return SINGLE;
		}

		BindMode rotate(int steps) {
			int index = Math.floorMod(ordinal() + steps, values().length);
			return values()[index];
		}

		/**
		 * Builds the translation key from the lower-case constant name, for example
		 * matterorb.wrench.bind_mode.area for AREA.
		 */
		Component getDisplayName() {
			return Component.translatable("matterorb.wrench.bind_mode." + name().toLowerCase(Locale.ROOT));
		}
	}
}

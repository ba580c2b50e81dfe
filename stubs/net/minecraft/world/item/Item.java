// Stand-in for Minecraft's Item: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final ResourceKey<Item> id;
    private final String descriptionId;
    private final DataComponentMap components;
    private final int damagePerBlock;
    private final boolean correctForDrops;

    public Item(Properties properties) {
        this.id = Objects.requireNonNull(properties.id, "Item id not set");
        this.descriptionId = (properties.blockDescriptionPrefix ? "block." : "item.")
                + id.location().getNamespace() + "." + id.location().getPath().replace('/', '.');
        this.components = properties.components.build();
        this.damagePerBlock = properties.damagePerBlock;
        this.correctForDrops = properties.correctForDrops;
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public final String getDescriptionId() {
        return descriptionId;
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(descriptionId);
    }

    public DataComponentMap components() {
        return components;
    }

    public int getDefaultMaxStackSize() {
        return components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public int getMaxDamage(ItemStack stack) {
        return stack.getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return Optional.empty();
    }

    /**
     * Always false here; the game's Item glints when the stack is enchanted.
     */
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    public boolean canFitInsideContainerItems() {
        return true;
    }

    // The game reads these from the item's tool component.
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // The state is ignored, so an item set as correct counts for every block; the game's tool
        // component has rules per block.
        return correctForDrops;
    }

    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miningEntity) {
        if (damagePerBlock <= 0 || level.isClientSide() || state.getDestroySpeed(level, pos) == 0.0F) {
            return damagePerBlock > 0;
        }
        // Damage goes straight onto the stack, and one item goes once it reaches the maximum; the
        // game's hurtAndBreak also applies Unbreaking, spares players with infinite materials and
        // plays the break effect.
        stack.setDamageValue(stack.getDamageValue() + damagePerBlock);
        if (stack.getDamageValue() >= stack.getMaxDamage()) {
            stack.shrink(1);
        }
        return true;
    }

    @Override
    public String toString() {
        return id.location().toString();
    }

    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        HolderLookup.Provider registries();

        static TooltipContext of(HolderLookup.Provider registries) {
            return () -> registries;
        }

        static TooltipContext of(Level level) {
            return level == null ? EMPTY : of(level.registryAccess());
        }
    }

    public static class Properties {
        /**
         * Only the stack size of 64 is preset here; the game's Properties start with more common
         * components, such as rarity and empty lore.
         */
        private final DataComponentMap.Builder components = DataComponentMap.builder().set(DataComponents.MAX_STACK_SIZE, 64);
        ResourceKey<Item> id;
        boolean blockDescriptionPrefix;
        int damagePerBlock;
        boolean correctForDrops;

        public Properties stacksTo(int maxStackSize) {
            return component(DataComponents.MAX_STACK_SIZE, maxStackSize);
        }

        public Properties durability(int maxDamage) {
            return component(DataComponents.MAX_DAMAGE, maxDamage).component(DataComponents.MAX_STACK_SIZE, 1).component(DataComponents.DAMAGE, 0);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        // Stand-in for the tool component the game's tool items get: damage per mined block, and drops for "needs a tool" blocks.
        Properties tool(int damagePerBlock, boolean correctForDrops) {
            this.damagePerBlock = damagePerBlock;
            this.correctForDrops = correctForDrops;
            return this;
        }
    }
}

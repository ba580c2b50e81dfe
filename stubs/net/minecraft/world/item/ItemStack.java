// Stand-in for Minecraft's ItemStack: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new PatchedDataComponentMap(DataComponentMap.EMPTY));

    private final Item item;
    private int count;
    private final PatchedDataComponentMap components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new PatchedDataComponentMap(item.asItem().components()));
    }

    private ItemStack(Item item, int count, PatchedDataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage(this);
    }

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        // The result is dropped here; when Item.mineBlock returns true, the game also awards the
        // player the item-used statistic.
        getItem().mineBlock(this, level, state, pos, player);
    }

    public DataComponentMap getComponents() {
        return isEmpty() ? DataComponentMap.EMPTY : components;
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : components.asPatch();
    }

    public <T> T get(DataComponentType<? extends T> type) {
        return getComponents().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        return getComponents().getOrDefault(type, defaultValue);
    }

    public boolean has(DataComponentType<?> type) {
        return getComponents().has(type);
    }

    public <T> T set(DataComponentType<? super T> type, T value) {
        return components.set(type, value);
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        return components.remove(type);
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Holds only the name, the item's own lines and, in advanced mode, durability and id; the
        // game also adds component lines such as enchantments, lore and attributes, and a
        // component count in advanced mode.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        if (flag.isAdvanced()) {
            if (isDamaged()) {
                lines.add(Component.translatable("item.durability", getMaxDamage() - getDamageValue(), getMaxDamage()));
            }
            lines.add(Component.literal(BuiltInRegistries.ITEM.getKey(getItem()).toString()).withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        return a.isEmpty() && b.isEmpty() || a.getComponentsPatch().equals(b.getComponentsPatch());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack != null ? 31 * stack.getItem().hashCode() + stack.getComponentsPatch().hashCode() : 0;
    }

    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    // The game's codec: {id, count, components:{...}} written into outputTag (which may hold e.g. a container's "Slot");
    // a component removed from the item's defaults is saved as "!id": {}.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Tag save(HolderLookup.Provider registries, Tag outputTag) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = (CompoundTag) outputTag;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag saved = new CompoundTag();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : getComponentsPatch().entrySet()) {
            String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey()).toString();
            if (entry.getValue().isPresent()) {
                saved.put(id, ((DataComponentType) entry.getKey()).encode(entry.getValue().get()));
            } else {
                saved.put("!" + id, new CompoundTag());
            }
        }
        if (!saved.isEmpty()) {
            tag.put("components", saved);
        }
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        try {
            if (!(tag instanceof CompoundTag compound)) {
                throw new IllegalArgumentException("Not a compound tag");
            }
            ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id) || BuiltInRegistries.ITEM.getValue(id) == Items.AIR) {
                throw new IllegalArgumentException("Unknown or empty item: " + compound.getString("id"));
            }
            int count = compound.contains("count") ? compound.getInt("count") : 1;
            if (count < 1 || count > 99) {
                throw new IllegalArgumentException("Value " + count + " outside of range [1:99]");
            }
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), count);
            CompoundTag saved = compound.getCompound("components");
            for (String key : saved.getAllKeys()) {
                boolean removed = key.startsWith("!");
                ResourceLocation typeId = ResourceLocation.tryParse(removed ? key.substring(1) : key);
                if (typeId == null || !BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(typeId)) {
                    throw new IllegalArgumentException("No component with type: " + key);
                }
                DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(typeId);
                if (removed) {
                    stack.remove(type);
                } else {
                    stack.set(type, type.decode(saved.get(key)));
                }
            }
            return Optional.of(stack);
        } catch (IllegalArgumentException e) {
            // Printed to standard output here; the game logs this failure through its logger.
            System.out.println("Tried to load invalid item: '" + tag + "': " + e.getMessage());
            return Optional.empty();
        }
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}

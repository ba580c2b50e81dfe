// Stand-in for Minecraft's ItemInput: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item id read by {@link ItemArgument}; the stand-in reads no {@code [components]} after the id. */
public class ItemInput {
    private static final Dynamic2CommandExceptionType ERROR_STACK_TOO_BIG = new Dynamic2CommandExceptionType(
            (item, max) -> Component.translatable("arguments.item.overstacked", item, max));
    private final Holder<Item> item;

    public ItemInput(Holder<Item> item) {
        this.item = item;
    }

    public Item getItem() {
        return item.value();
    }

    public ItemStack createItemStack(int count, boolean allowOversizedStacks) throws CommandSyntaxException {
        ItemStack stack = new ItemStack(item.value(), count);
        if (allowOversizedStacks && count > stack.getMaxStackSize()) {
            throw ERROR_STACK_TOO_BIG.create(getItemName(), stack.getMaxStackSize());
        }
        return stack;
    }

    public String serialize() {
        return getItemName();
    }

    private String getItemName() {
        return item.unwrapKey().map(key -> key.location().toString()).orElseGet(() -> "unknown[" + item + "]");
    }
}

// Stand-in for Minecraft's DataComponents: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.CustomData;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            DataComponentType.<CustomData>builder().persistent(CustomData::copyTag, tag -> {
                if (tag instanceof CompoundTag compound) {
                    return CustomData.of(compound);
                }
                throw new IllegalArgumentException("Not a compound tag: " + tag);
            }));
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", intType(1, 99));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", intType(1, Integer.MAX_VALUE));
    public static final DataComponentType<Integer> DAMAGE = register("damage", intType(0, Integer.MAX_VALUE));

    private static DataComponentType.Builder<Integer> intType(int min, int max) {
        Function<Tag, Integer> decoder = tag -> {
            if (!(tag instanceof NumericTag number)) {
                throw new IllegalArgumentException("Not a number: " + tag);
            }
            int value = number.getAsInt();
            if (value < min || value > max) {
                throw new IllegalArgumentException("Value " + value + " outside of range [" + min + ":" + max + "]");
            }
            return value;
        };
        return DataComponentType.<Integer>builder().persistent(IntTag::valueOf, decoder);
    }

    private static <T> DataComponentType<T> register(String name, DataComponentType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, builder.build());
    }

    public static DataComponentType<?> bootstrap(Registry<DataComponentType<?>> registry) {
        return CUSTOM_DATA;
    }
}

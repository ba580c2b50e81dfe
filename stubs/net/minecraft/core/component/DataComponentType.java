// Stand-in for Minecraft's DataComponentType: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;

public interface DataComponentType<T> {
    static <T> DataComponentType.Builder<T> builder() {
        return new DataComponentType.Builder<>();
    }

    /** Stand-in for the type's codec: the value as the game saves it in an item's {@code components}. */
    Tag encode(T value);

    /** Stand-in for the type's codec: reads a saved value back; throws IllegalArgumentException when invalid. */
    T decode(Tag tag);

    class Builder<T> {
        private Function<T, Tag> encoder;
        private Function<Tag, T> decoder;

        /** Stand-in for {@code persistent(Codec<T>)}: the NBT form of the value. */
        public DataComponentType.Builder<T> persistent(Function<T, Tag> encoder, Function<Tag, T> decoder) {
            this.encoder = encoder;
            this.decoder = decoder;
            return this;
        }

        public DataComponentType<T> build() {
            Function<T, Tag> encode = encoder;
            Function<Tag, T> decode = decoder;
            return new DataComponentType<>() {
                @Override
                public Tag encode(T value) {
                    return encode.apply(value);
                }

                @Override
                public T decode(Tag tag) {
                    return decode.apply(tag);
                }

                @Override
                public String toString() {
                    var key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
                    return key == null ? "[unregistered]" : key.toString();
                }
            };
        }
    }
}

// Stand-in for Minecraft's Holder: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Holder<T> {
    T value();

    default boolean isBound() {
        return true;
    }

    default Optional<ResourceKey<T>> unwrapKey() {
        return Optional.empty();
    }

    default boolean is(ResourceLocation location) {
        return unwrapKey().map(key -> key.location().equals(location)).orElse(false);
    }

    default boolean is(ResourceKey<T> resourceKey) {
        return unwrapKey().map(key -> key == resourceKey).orElse(false);
    }

    default String getRegisteredName() {
        return unwrapKey().map(key -> key.location().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
    }

    /**
     * Inherits isBound, which answers true even for a null value; Minecraft's Reference answers
     * false unless both key and value are set.
     */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}

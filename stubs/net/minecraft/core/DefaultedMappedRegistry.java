// Stand-in for Minecraft's DefaultedMappedRegistry: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;
    /**
     * Stays null until the default key is registered, and until then this stub's lookups return
     * null where Minecraft dereferences the unset default and throws.
     */
    private Holder.Reference<T> defaultValue;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value, RegistrationInfo info) {
        Holder.Reference<T> reference = super.register(entryKey, value, info);
        if (defaultKey.equals(entryKey.location())) {
            defaultValue = reference;
        }
        return reference;
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation location = super.getKey(value);
        return location == null ? defaultKey : location;
    }

    @Override
    public T getValue(ResourceLocation location) {
        T value = super.getValue(location);
        return value == null && defaultValue != null ? defaultValue.value() : value;
    }

    @Override
    public T getValue(ResourceKey<T> entryKey) {
        T value = super.getValue(entryKey);
        return value == null && defaultValue != null ? defaultValue.value() : value;
    }

    @Override
    public T byId(int id) {
        T value = super.byId(id);
        return value == null && defaultValue != null ? defaultValue.value() : value;
    }

    @Override
    public int getId(T value) {
        int id = super.getId(value);
        return id == -1 ? super.getId(defaultValue == null ? null : defaultValue.value()) : id;
    }

    @Override
    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }
}

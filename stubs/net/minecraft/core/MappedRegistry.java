// Stand-in for Minecraft's MappedRegistry: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceKey<T>, T> keyToValue = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value, RegistrationInfo info) {
        // This stub has no frozen state, so entries can be added at any time, where the game's
        // registry throws once frozen; the RegistrationInfo is ignored.
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> reference = new Holder.Reference<>(entryKey, value);
        byKey.put(entryKey, reference);
        byLocation.put(entryKey.location(), reference);
        byValue.put(value, reference);
        keyToValue.put(entryKey, value);
        toId.put(value, byId.size());
        byId.add(reference);
        return reference;
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? null : reference.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(T value) {
        Integer id = toId.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    public int size() {
        return byKey.size();
    }

    @Override
    public T getValue(ResourceKey<T> entryKey) {
        Holder.Reference<T> reference = entryKey == null ? null : byKey.get(entryKey);
        return reference == null ? null : reference.value();
    }

    @Override
    public T getValue(ResourceLocation location) {
        Holder.Reference<T> reference = location == null ? null : byLocation.get(location);
        return reference == null ? null : reference.value();
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceLocation location) {
        return Optional.ofNullable(byLocation.get(location));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byKey.get(entryKey));
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return Collections.unmodifiableSet(keyToValue.entrySet());
    }

    @Override
    public boolean containsKey(ResourceLocation location) {
        return byLocation.containsKey(location);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return byKey.containsKey(entryKey);
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference != null ? reference : Holder.direct(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::value).iterator();
    }

    @Override
    public String toString() {
        // Always reports Stable, where the game prints the registry's actual lifecycle.
        return "Registry[" + key + " (Stable)]";
    }
}

// Stand-in for NeoForge's DeferredHolder: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// A registry entry made later by its DeferredRegister; get() answers once the registration has run.
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, valueName));
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return value;
    }

    public R value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    /**
     * Only DeferredRegister binds here; NeoForge's holder reads its registry instead.
     */
    void bind(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}

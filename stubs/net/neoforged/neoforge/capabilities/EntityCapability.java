// Stand-in for NeoForge's EntityCapability: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class EntityCapability<T, C> extends BaseCapability<T, C> {
    private EntityCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        super(name, typeClass, contextClass);
    }

    /**
     * Each call builds a new instance here, whereas NeoForge returns the capability already
     * registered under the same name and types.
     */
    public static <T, C> EntityCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new EntityCapability<>(name, typeClass, contextClass);
    }

    public static <T> EntityCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, void.class);
    }

    public static <T> EntityCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    // The entity answers (or returns null).
    public T getCapability(Entity entity, C context) {
        return entity.getCapability(this, context);
    }
}

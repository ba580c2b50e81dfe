// Stand-in for Minecraft's SavedData: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    // The data version the game writes beside the data (1.21.4).
    public static final int DATA_VERSION = 4189;
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    // The file's content: {data:{...}, DataVersion:...}.
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag file = new CompoundTag();
        file.put("data", save(new CompoundTag(), registries));
        file.putInt("DataVersion", DATA_VERSION);
        return file;
    }

    // NeoForge's two-argument form leaves out the data fixer type.
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
    }
}

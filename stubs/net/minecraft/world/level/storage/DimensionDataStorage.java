// Stand-in for Minecraft's DimensionDataStorage: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

// The level's data/ folder: one compressed <name>.dat per SavedData, {data:{...}}.
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) {
            return data;
        }
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            data = readSavedData(factory, name);
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    private <T extends SavedData> T readSavedData(SavedData.Factory<T> factory, String name) {
        Path file = getDataFile(name);
        if (!Files.exists(file)) {
            return null;
        }
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            return factory.deserializer().apply(tag.getCompound("data"), registries);
        } catch (IOException e) {
            // A failed read throws here, while the game logs the error and gives null, so that
            // computeIfAbsent makes a fresh copy.
            throw new UncheckedIOException("Could not read saved data " + file, e);
        }
    }

    public Path getDataFile(String name) {
        return dataFolder.resolve(name + ".dat");
    }

    // Writes every dirty SavedData and marks it clean.
    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (data == null || !data.isDirty()) {
                continue;
            }
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(data.save(registries), getDataFile(entry.getKey()));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save data " + entry.getKey(), e);
            }
            data.setDirty(false);
        }
    }
}

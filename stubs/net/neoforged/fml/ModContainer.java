// Stand-in for FML's ModContainer: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

// One loaded mod: its id, display name, event bus, configs and extension points.
public class ModContainer {
    private final String modId;
    private final String displayName;
    private final IEventBus eventBus;
    private final Map<Class<? extends IExtensionPoint>, Supplier<?>> extensionPoints = new HashMap<>();

    public ModContainer(String modId, String displayName, IEventBus eventBus) {
        this.modId = modId;
        this.displayName = displayName;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public String getNamespace() {
        return modId;
    }

    // The displayName of the mod's neoforge.mods.toml (the game reads it through getModInfo()).
    public String getDisplayName() {
        return displayName;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    // The file is config/<modid>-<type>.toml.
    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec) {
        registerConfig(type, configSpec, String.format("%s-%s.toml", modId, type.extension()));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec, String fileName) {
        ConfigTracker.INSTANCE.registerConfig(type, configSpec, this, fileName);
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, () -> extension);
    }

    @SuppressWarnings("unchecked")
    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable((Supplier<T>) extensionPoints.get(point)).map(Supplier::get);
    }
}

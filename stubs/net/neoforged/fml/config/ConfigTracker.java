// Stand-in for FML's ConfigTracker: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import net.neoforged.fml.ModContainer;

// Keeps every registered config and loads each from its TOML file.
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final Map<ModConfig.Type, Set<ModConfig>> configSets = new EnumMap<>(ModConfig.Type.class);

    private ConfigTracker() {
        for (ModConfig.Type type : ModConfig.Type.values()) {
            configSets.put(type, new LinkedHashSet<>());
        }
    }

    public ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container, String fileName) {
        if (spec.isEmpty()) {
            throw new IllegalArgumentException("Cannot register an empty config for mod " + container.getModId());
        }
        ModConfig config = new ModConfig(type, spec, container, fileName);
        // A second config with a file name already in use is simply added here, whereas FML's
        // ConfigTracker rejects such a file name conflict by throwing an exception.
        configSets.get(type).add(config);
        return config;
    }

    public Map<ModConfig.Type, Set<ModConfig>> configSets() {
        return configSets;
    }

    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (ModConfig config : configSets.get(type)) {
            loadConfig(config, configBasePath.resolve(config.getFileName()));
        }
    }

    // Reads the file (written with the defaults when absent), corrects it and writes it back when needed.
    public static void loadConfig(ModConfig modConfig, Path path) {
        IConfigSpec spec = modConfig.getSpec();
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        try {
            Files.createDirectories(path.getParent());
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    new TomlParser().parse(reader, config, ParsingMode.REPLACE);
                } catch (ParsingException exception) {
                    Path backup = path.resolveSibling(path.getFileName() + ".bak");
                    System.out.println("[Config] " + path.getFileName() + " could not be read (" + exception.getMessage()
                            + "); it was backed up to " + backup.getFileName() + " and is recreated");
                    Files.move(path, backup, StandardCopyOption.REPLACE_EXISTING);
                    config = TomlFormat.newConfig(LinkedHashMap::new);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Failed to load config " + path, exception);
        }
        CommentedConfig loaded = config;
        IConfigSpec.ILoadedConfig loadedConfig = new IConfigSpec.ILoadedConfig() {
            @Override
            public CommentedConfig config() {
                return loaded;
            }

            @Override
            public void save() {
                write(loaded, path);
            }
        };
        if (!Files.exists(path)) {
            spec.correct(loaded);
            write(loaded, path);
        } else if (!spec.isCorrect(loaded)) {
            System.out.println("[Config] Configuration file " + path.getFileName() + " is not correct. Correcting");
            Map<String, Object> before = flatten(loaded, "", new LinkedHashMap<>());
            spec.correct(loaded);
            Map<String, Object> after = flatten(loaded, "", new LinkedHashMap<>());
            before.forEach((key, value) -> {
                if (!after.containsKey(key)) {
                    System.out.println("[Config] Unknown key " + key + " was removed");
                } else if (!String.valueOf(value).equals(String.valueOf(after.get(key)))) {
                    System.out.println("[Config] Incorrect key " + key + " was corrected from " + value + " to " + after.get(key));
                }
            });
            after.forEach((key, value) -> {
                if (!before.containsKey(key)) {
                    System.out.println("[Config] Missing key " + key + " was set to its default, " + value);
                }
            });
            write(loaded, path);
        }
        // No ModConfigEvent.Loading is sent and the file is not watched for later edits, unlike
        // FML, which posts that event to the owning mod and reloads a file that changes on disk.
        spec.acceptConfig(loadedConfig);
    }

    private static Map<String, Object> flatten(UnmodifiableConfig config, String prefix, Map<String, Object> out) {
        for (UnmodifiableConfig.Entry entry : config.entrySet()) {
            Object value = entry.getRawValue();
            if (value instanceof UnmodifiableConfig sub) {
                flatten(sub, prefix + entry.getKey() + ".", out);
            } else {
                out.put(prefix + entry.getKey(), value);
            }
        }
        return out;
    }

    private static void write(CommentedConfig config, Path path) {
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            new TomlWriter().write(config, writer);
        } catch (IOException exception) {
            throw new UncheckedIOException("Failed to save config " + path, exception);
        }
    }
}

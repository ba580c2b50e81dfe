// Stand-in for FML's mod loading (ModLoader, FMLModContainer, AutomaticEventSubscriber): only what the Matter Orb mod and the stand-in game use.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

// Loads the one mod found on the class path, once per JVM.
public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private static ModContainer container;

    private ModLoader() {
    }

    public static synchronized void load() {
        if (container == null) {
            doLoad();
        }
    }

    // The loaded mod's container (for the console's config screen).
    public static ModContainer container() {
        return container;
    }

    // (Re)loads every registered config from <gameDir>/config/<modid>-<type>.toml.
    public static void loadConfigs(Path gameDir) {
        for (ModConfig.Type type : ModConfig.Type.values()) {
            ConfigTracker.INSTANCE.loadConfigs(type, gameDir.resolve("config"));
        }
    }

    private static void doLoad() {
        Bootstrap.bootStrap();
        ClassLoader loader = ModLoader.class.getClassLoader();
        // Only the first mods.toml found and the first [[mods]] entry in it are read, so exactly
        // one mod loads, while FML loads every mod it finds.
        URL tomlUrl = loader.getResource(MODS_TOML);
        if (tomlUrl == null) {
            throw new IllegalStateException("No " + MODS_TOML + " on the class path");
        }
        UnmodifiableConfig modInfo = readModInfo(tomlUrl);
        String modId = modInfo.get("modId");
        String displayName = modInfo.getOrElse("displayName", modId);

        Map<String, byte[]> classes = readClasses(tomlUrl);
        Class<?> modClass = null;
        for (Map.Entry<String, byte[]> entry : classes.entrySet()) {
            if (mentions(entry.getValue(), Mod.class)) {
                Class<?> candidate = loadClass(entry.getKey(), false);
                Mod mod = candidate.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    modClass = candidate;
                }
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod(\"" + modId + "\") class found next to " + tomlUrl);
        }
        String modPackage = modClass.getPackageName() + ".";
        List<Class<?>> modClasses = new ArrayList<>();
        for (Map.Entry<String, byte[]> entry : classes.entrySet()) {
            if (entry.getKey().startsWith(modPackage) && (mentions(entry.getValue(), EventBusSubscriber.class)
                    || mentions(entry.getValue(), mezz.jei.api.JeiPlugin.class)
                    || mentions(entry.getValue(), dev.emi.emi.api.EmiEntrypoint.class)
                    || mentions(entry.getValue(), snownee.jade.api.WailaPlugin.class))) {
                modClasses.add(loadClass(entry.getKey(), false));
            }
        }

        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer modContainer = new ModContainer(modId, displayName, modBus);
        container = modContainer;
        // Only a public (IEventBus, ModContainer) constructor is accepted, while NeoForge's mod
        // container also takes constructors with other subsets of its injectable arguments, such
        // as the Dist.
        construct(loadClass(modClass.getName(), true), modBus, modContainer);
        for (Class<?> subscriber : modClasses) {
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            if (annotation != null && (annotation.modid().isEmpty() || annotation.modid().equals(modId))
                    && Arrays.asList(annotation.value()).contains(FMLEnvironment.dist)) {
                registerSubscriber(subscriber, modBus);
            }
        }

        // Only these four registries get a RegisterEvent, and no setup events such as
        // FMLCommonSetupEvent or FMLClientSetupEvent follow, while NeoForge posts RegisterEvent
        // for every registry and then runs the setup phases.
        modBus.post(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB));
        modBus.post(new RegisterPayloadHandlersEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.post(new RegisterClientTooltipComponentFactoriesEvent(RegisterClientTooltipComponentFactoriesEvent.FACTORIES));
        }

        for (Class<?> pluginClass : modClasses) {
            if (pluginClass.isAnnotationPresent(mezz.jei.api.JeiPlugin.class)) {
                mezz.jei.JeiHost.addPlugin((mezz.jei.api.IModPlugin) instantiate(pluginClass));
            }
            if (pluginClass.isAnnotationPresent(dev.emi.emi.api.EmiEntrypoint.class)) {
                dev.emi.emi.EmiHost.addPlugin((dev.emi.emi.api.EmiPlugin) instantiate(pluginClass));
            }
            if (pluginClass.isAnnotationPresent(snownee.jade.api.WailaPlugin.class)) {
                snownee.jade.JadeHost.addPlugin((snownee.jade.api.IWailaPlugin) instantiate(pluginClass));
            }
        }
    }

    private static UnmodifiableConfig readModInfo(URL tomlUrl) {
        try (InputStream in = tomlUrl.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            CommentedConfig toml = new TomlParser().parse(reader);
            List<UnmodifiableConfig> mods = toml.get("mods");
            if (mods == null || mods.isEmpty() || !(mods.getFirst().get("modId") instanceof String)) {
                throw new IllegalStateException(MODS_TOML + " declares no [[mods]] with a modId");
            }
            return mods.getFirst();
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read " + tomlUrl, exception);
        }
    }

    // The compiled classes of the class path folder holding the mods.toml, by class name.
    private static Map<String, byte[]> readClasses(URL tomlUrl) {
        Map<String, byte[]> classes = new LinkedHashMap<>();
        Path root;
        try {
            root = Path.of(tomlUrl.toURI()).getParent().getParent();
        } catch (URISyntaxException exception) {
            throw new IllegalStateException("Bad class path location " + tomlUrl, exception);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.sorted().toList()) {
                String relative = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                if (isClassFile(relative)) {
                    classes.put(className(relative), Files.readAllBytes(file));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read the mod's classes next to " + tomlUrl, exception);
        }
        return classes;
    }

    private static boolean isClassFile(String name) {
        return name.endsWith(".class") && !name.endsWith("module-info.class") && !name.endsWith("package-info.class");
    }

    private static String className(String fileName) {
        return fileName.substring(0, fileName.length() - ".class".length()).replace('/', '.');
    }

    // Whether the class file names the annotation (as FML's scan does, without loading the class).
    private static boolean mentions(byte[] classFile, Class<? extends Annotation> annotation) {
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        return new String(classFile, StandardCharsets.ISO_8859_1).contains(descriptor);
    }

    private static Class<?> loadClass(String name, boolean initialize) {
        try {
            return Class.forName(name, initialize, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException("Cannot load class " + name, exception);
        }
    }

    // Constructs the mod class with (IEventBus, ModContainer).
    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer modContainer) {
        try {
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, modContainer);
        } catch (InvocationTargetException exception) {
            throw rethrow("Failed to create mod instance " + modClass.getName(), exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to create mod instance " + modClass.getName(), exception);
        }
    }

    // Static @SubscribeEvent methods: mod-bus events on the mod bus, the others on NeoForge.EVENT_BUS.
    private static void registerSubscriber(Class<?> subscriber, IEventBus modBus) {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers()) || types.length != 1 || !Event.class.isAssignableFrom(types[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " of @EventBusSubscriber class must be static and take one Event");
            }
            method.setAccessible(true);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(types[0]) ? modBus : NeoForge.EVENT_BUS;
            addListener(bus, subscribe, types[0], method);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> void addListener(IEventBus bus, SubscribeEvent subscribe, Class<?> eventType, Method method) {
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), (Class<T>) eventType, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException exception) {
                throw rethrow("Exception in " + method, exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        });
    }

    private static Object instantiate(Class<?> pluginClass) {
        try {
            Constructor<?> constructor = pluginClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (InvocationTargetException exception) {
            throw rethrow("Failed to create plugin " + pluginClass.getName(), exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to create plugin " + pluginClass.getName(), exception);
        }
    }

    private static RuntimeException rethrow(String message, Throwable cause) {
        if (cause instanceof RuntimeException runtime) {
            return runtime;
        }
        if (cause instanceof Error error) {
            throw error;
        }
        return new IllegalStateException(message, cause);
    }
}

// Stand-in for NeoForge's ModConfigSpec: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import net.neoforged.fml.config.IConfigSpec;

// The values a mod's config holds (path, default, range or allowed values, comment) and the loaded file behind them.
public class ModConfigSpec implements IConfigSpec {
    private final List<ValueSpec> specs;
    private final Map<List<String>, String> levelComments;
    private final Config values;
    private ILoadedConfig loadedConfig;

    private ModConfigSpec(List<ValueSpec> specs, Map<List<String>, String> levelComments, Config values) {
        this.specs = specs;
        this.levelComments = levelComments;
        this.values = values;
    }

    // The ConfigValues by path, in the order they were defined (sections are sub-configs).
    public UnmodifiableConfig getValues() {
        return values.unmodifiable();
    }

    public boolean isLoaded() {
        return loadedConfig != null;
    }

    // Writes the loaded config to its file.
    public void save() {
        if (loadedConfig == null) {
            throw new IllegalStateException("Cannot save config value without assigned Config object present");
        }
        loadedConfig.save();
    }

    @Override
    public boolean isEmpty() {
        return specs.isEmpty();
    }

    @Override
    public void acceptConfig(ILoadedConfig config) {
        this.loadedConfig = config;
    }

    @Override
    public boolean isCorrect(UnmodifiableCommentedConfig config) {
        for (ValueSpec spec : specs) {
            if (!spec.test(config.get(spec.path))) {
                return false;
            }
        }
        return unknownPaths(config, List.of(), new ArrayList<>()).isEmpty();
    }

    // Unknown keys are removed; a number out of its range is set to the nearest bound; any other failing value gets its default.
    @Override
    public void correct(CommentedConfig config) {
        for (List<String> unknown : unknownPaths(config, List.of(), new ArrayList<>())) {
            config.remove(unknown);
        }
        for (ValueSpec spec : specs) {
            Object value = config.get(spec.path);
            if (!spec.test(value)) {
                config.set(spec.path, spec.validator instanceof Range<?> range && value instanceof Number number
                        ? range.nearestBound(number) : spec.defaultSupplier.get());
            }
            config.setComment(spec.path, spec.comment);
        }
        levelComments.forEach((path, comment) -> {
            if (config.get(path) instanceof Config) {
                config.setComment(path, comment);
            }
        });
    }

    private List<List<String>> unknownPaths(UnmodifiableConfig config, List<String> prefix, List<List<String>> out) {
        for (UnmodifiableConfig.Entry entry : config.entrySet()) {
            List<String> path = new ArrayList<>(prefix);
            path.add(entry.getKey());
            if (entry.getRawValue() instanceof UnmodifiableConfig sub && isSection(path)) {
                unknownPaths(sub, path, out);
            } else if (specs.stream().noneMatch(spec -> spec.path.equals(path))) {
                out.add(path);
            }
        }
        return out;
    }

    private boolean isSection(List<String> path) {
        return specs.stream().anyMatch(spec -> spec.path.size() > path.size() && spec.path.subList(0, path.size()).equals(path));
    }

    private CommentedConfig loaded() {
        if (loadedConfig == null) {
            throw new IllegalStateException("Cannot get config value before config is loaded.");
        }
        return loadedConfig.config();
    }

    private static final class ValueSpec {
        private final List<String> path;
        private final String comment;
        private final Supplier<?> defaultSupplier;
        private final Predicate<Object> validator;

        private ValueSpec(List<String> path, String comment, Supplier<?> defaultSupplier, Predicate<Object> validator) {
            this.path = path;
            this.comment = comment;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        private boolean test(Object value) {
            return value != null && validator.test(value);
        }
    }

    // Numbers are compared as doubles.
    public static class Range<V extends Comparable<? super V>> implements Predicate<Object> {
        private final Class<? extends V> clazz;
        private final V min;
        private final V max;

        private Range(Class<V> clazz, V min, V max) {
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean test(Object value) {
            // Any Number passes if its double value lies within the bounds, so 3.5 passes an int
            // range of 0 to 10, whereas NeoForge's Range first requires the value to be an
            // instance of its own class.
            if (value instanceof Number number) {
                return ((Number) min).doubleValue() <= number.doubleValue() && number.doubleValue() <= ((Number) max).doubleValue();
            }
            return false;
        }

        private V nearestBound(Number number) {
            return number.doubleValue() < ((Number) min).doubleValue() ? min : max;
        }

        @Override
        public String toString() {
            if (clazz == Integer.class) {
                if (max.equals(Integer.MAX_VALUE)) {
                    return "> " + min;
                } else if (min.equals(Integer.MIN_VALUE)) {
                    return "< " + max;
                }
            }
            return min + " ~ " + max;
        }
    }

    public static class Builder {
        private final List<ValueSpec> specs = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();

        public Builder comment(String comment) {
            this.comment.add(comment);
            return this;
        }

        public Builder comment(String... comment) {
            this.comment.addAll(Arrays.asList(comment));
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (!comment.isEmpty()) {
                levelComments.put(List.copyOf(currentPath), String.join("\n", comment));
                comment.clear();
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            }
            for (int i = 0; i < count; i++) {
                currentPath.removeLast();
            }
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), () -> defaultValue),
                    value -> value instanceof Boolean || value instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return defineRange(new IntValue(fullPath(path), () -> defaultValue), new Range<>(Integer.class, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return defineRange(new LongValue(fullPath(path), () -> defaultValue), new Range<>(Long.class, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return defineRange(new DoubleValue(fullPath(path), () -> defaultValue), new Range<>(Double.class, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            Class<V> clazz = defaultValue.getDeclaringClass();
            comment("Allowed Values: " + Arrays.stream(clazz.getEnumConstants()).map(Enum::name).collect(Collectors.joining(", ")));
            return add(new EnumValue<>(fullPath(path), () -> defaultValue, clazz), value -> EnumValue.parse(value, clazz) != null);
        }

        private <T extends ConfigValue<?>> T defineRange(T value, Range<?> range) {
            comment("Range: " + range);
            return add(value, range);
        }

        private <T extends ConfigValue<?>> T add(T value, Predicate<Object> validator) {
            for (ValueSpec spec : specs) {
                if (spec.path.equals(value.getPath())) {
                    throw new IllegalArgumentException("Duplicate config value: " + String.join(".", value.getPath()));
                }
            }
            specs.add(new ValueSpec(value.getPath(), String.join("\n", comment), value::getDefault, validator));
            values.add(value);
            comment.clear();
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        public ModConfigSpec build() {
            Config valueConfig = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
            for (ConfigValue<?> value : values) {
                valueConfig.set(value.getPath(), value);
            }
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(specs), new HashMap<>(levelComments), valueConfig);
            for (ConfigValue<?> value : values) {
                value.spec = spec;
            }
            return spec;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        public List<String> getPath() {
            return path;
        }

        // The value in the loaded file.
        @Override
        public T get() {
            if (spec == null) {
                throw new NullPointerException("Cannot get config value before spec is built");
            }
            T value = getRaw(spec.loaded().get(path));
            return value == null ? defaultSupplier.get() : value;
        }

        @SuppressWarnings("unchecked")
        protected T getRaw(Object raw) {
            return (T) raw;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        // Changes the loaded value (not written until save()).
        public void set(T value) {
            if (spec == null) {
                throw new NullPointerException("Cannot set config value before spec is built");
            }
            if (spec.loadedConfig == null) {
                throw new IllegalStateException("Cannot set config value without assigned Config object present");
            }
            spec.loadedConfig.config().set(path, value);
        }

        public void save() {
            spec.save();
        }

        @Override
        public String toString() {
            return String.join(".", path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Supplier<Boolean> defaultSupplier) {
            super(path, defaultSupplier);
        }

        @Override
        protected Boolean getRaw(Object raw) {
            return raw instanceof String s ? Boolean.valueOf(s) : (Boolean) raw;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Supplier<Integer> defaultSupplier) {
            super(path, defaultSupplier);
        }

        @Override
        protected Integer getRaw(Object raw) {
            return raw instanceof Number n ? n.intValue() : null;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, Supplier<Long> defaultSupplier) {
            super(path, defaultSupplier);
        }

        @Override
        protected Long getRaw(Object raw) {
            return raw instanceof Number n ? n.longValue() : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Supplier<Double> defaultSupplier) {
            super(path, defaultSupplier);
        }

        @Override
        protected Double getRaw(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : null;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> clazz;

        EnumValue(List<String> path, Supplier<T> defaultSupplier, Class<T> clazz) {
            super(path, defaultSupplier);
            this.clazz = clazz;
        }

        @Override
        protected T getRaw(Object raw) {
            return parse(raw, clazz);
        }

        // Read by name, ignoring case, as NeoForge's default.
        private static <T extends Enum<T>> T parse(Object raw, Class<T> clazz) {
            if (clazz.isInstance(raw)) {
                return clazz.cast(raw);
            }
            if (raw instanceof String name) {
                for (T constant : clazz.getEnumConstants()) {
                    if (constant.name().equalsIgnoreCase(name)) {
                        return constant;
                    }
                }
            }
            return null;
        }
    }
}

// Stand-in for Minecraft's Language: only what the Matter Orb mod and the stand-in game use.
// Loads every assets/<namespace>/lang/en_us.json on the class path (minecraft first), as the game's client does.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public abstract class Language {
    private static final Pattern UNSUPPORTED_FORMAT_PATTERN = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/([^/]+)/lang/en_us\\.json");
    private static volatile Language instance;

    /**
     * The strings load on the first call here; the game's Language builds its default instance
     * when the class initialises and lets the client replace it.
     */
    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = loadDefault();
                }
                language = instance;
            }
        }
        return language;
    }

    private static Language loadDefault() {
        Map<String, String> translations = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        List<String> namespaces = new ArrayList<>(findNamespaces(loader));
        if (namespaces.remove("minecraft")) {
            namespaces.addFirst("minecraft");
        }
        for (String namespace : namespaces) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    URL file = files.nextElement();
                    try (InputStream in = file.openStream()) {
                        loadFromJson(in, translations);
                    } catch (RuntimeException e) {
                        System.out.println("Couldn't read strings from " + file + ": " + e);
                    }
                }
            } catch (IOException e) {
                System.out.println("Couldn't read strings of " + namespace + ": " + e);
            }
        }
        Map<String, String> storage = Map.copyOf(translations);
        // Only the two lookups exist in this stub; the game's Language also reports right-to-left
        // direction and gives the visual order of text.
        return new Language() {
            @Override
            public String getOrDefault(String key, String defaultValue) {
                return storage.getOrDefault(key, defaultValue);
            }

            @Override
            public boolean has(String key) {
                return storage.containsKey(key);
            }
        };
    }

    /** The namespaces under assets/ of every class path root, folders and jars alike. */
    private static TreeSet<String> findNamespaces(ClassLoader loader) {
        TreeSet<String> namespaces = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    try (Stream<Path> children = Files.list(Path.of(root.toURI()))) {
                        children.filter(child -> Files.isRegularFile(child.resolve("lang/en_us.json")))
                                .forEach(child -> namespaces.add(child.getFileName().toString()));
                    }
                } else if (root.openConnection() instanceof JarURLConnection connection) {
                    JarFile jar = connection.getJarFile();
                    for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                        Matcher matcher = LANG_ENTRY.matcher(entry.getName());
                        if (matcher.matches()) {
                            namespaces.add(matcher.group(1));
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            System.out.println("Couldn't list language files: " + e);
        }
        return namespaces;
    }

    private static void loadFromJson(InputStream input, Map<String, String> output) {
        Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String value = UNSUPPORTED_FORMAT_PATTERN.matcher(entry.getValue().getAsString()).replaceAll("%$1s");
            output.put(entry.getKey(), value);
        }
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public abstract String getOrDefault(String key, String defaultValue);

    public abstract boolean has(String key);
}

// Stand-in for Minecraft's TranslatableContents: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /** The translated text split into plain parts and arguments, as the game's decompose() does. */
    private List<FormattedText> decompose() {
        // Runs on every visit here; the game caches the parts and decomposes again only when the
        // language instance changes.
        Language language = Language.getInstance();
        String format = fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        try {
            Matcher matcher = FORMAT_PATTERN.matcher(format);
            int argIndex = 0;
            int position = 0;
            while (matcher.find(position)) {
                int start = matcher.start();
                int end = matcher.end();
                if (start > position) {
                    addPlain(parts, format.substring(position, start));
                }
                String conversion = matcher.group(2);
                String whole = format.substring(start, end);
                if ("%".equals(conversion) && "%%".equals(whole)) {
                    parts.add(FormattedText.of("%"));
                } else {
                    if (!"s".equals(conversion)) {
                        throw new TranslatableFormatException(this, "Unsupported format: '" + whole + "'");
                    }
                    String index = matcher.group(1);
                    parts.add(getArgument(index != null ? Integer.parseInt(index) - 1 : argIndex++));
                }
                position = end;
            }
            if (position < format.length()) {
                addPlain(parts, format.substring(position));
            }
        } catch (IllegalArgumentException e) {
            return List.of(FormattedText.of(format));
        }
        return parts;
    }

    private void addPlain(List<FormattedText> parts, String text) {
        if (text.indexOf('%') != -1) {
            throw new IllegalArgumentException();
        }
        parts.add(FormattedText.of(text));
    }

    private FormattedText getArgument(int index) {
        if (index < 0 || index >= args.length) {
            throw new TranslatableFormatException(this, index);
        }
        Object arg = args[index];
        if (arg instanceof Component component) {
            return component;
        }
        return arg == null ? FormattedText.of("null") : FormattedText.of(arg.toString());
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText part : decompose()) {
            Optional<T> result = part.visit(consumer);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    public String getKey() {
        return key;
    }

    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof TranslatableContents contents && key.equals(contents.key)
                && Objects.equals(fallback, contents.fallback) && Arrays.equals(args, contents.args);
    }

    @Override
    public int hashCode() {
        return (key.hashCode() * 31 + Objects.hashCode(fallback)) * 31 + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "'" + (fallback != null ? ", fallback='" + fallback + "'" : "")
                + ", args=" + Arrays.toString(args) + "}";
    }
}

// Stand-in for Minecraft's PlainTextContents: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.network.chat.contents;

import java.util.Optional;

import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

public interface PlainTextContents extends ComponentContents {
    PlainTextContents EMPTY = new PlainTextContents() {
        @Override
        public String text() {
            return "";
        }

        @Override
        public String toString() {
            return "empty";
        }
    };

    String text();

    static PlainTextContents create(String text) {
        return text.isEmpty() ? EMPTY : new LiteralContents(text);
    }

    @Override
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        return consumer.accept(text());
    }

    record LiteralContents(String text) implements PlainTextContents {
        @Override
        public String toString() {
            return "literal{" + text + "}";
        }
    }
}

// Stand-in for Minecraft's FormattedText: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer);

    default String getString() {
        StringBuilder builder = new StringBuilder();
        visit(text -> {
            builder.append(text);
            return Optional.empty();
        });
        return builder.toString();
    }

    static FormattedText of(String text) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(ContentConsumer<T> consumer) {
                return consumer.accept(text);
            }
        };
    }

    interface ContentConsumer<T> {
        Optional<T> accept(String content);
    }
}

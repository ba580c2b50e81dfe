// Stand-in for Minecraft's ComponentContents: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        return Optional.empty();
    }
}

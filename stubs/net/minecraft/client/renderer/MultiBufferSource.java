// Stand-in for Minecraft's MultiBufferSource: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, VertexConsumer> startedBuilders = new LinkedHashMap<>();

        protected BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return startedBuilders.computeIfAbsent(renderType, type -> () -> type);
        }

        /**
         * Ending a batch only forgets the buffers here; nothing is drawn, unlike the game.
         */
        public void endBatch() {
            startedBuilders.clear();
        }

        public void endBatch(RenderType renderType) {
            startedBuilders.remove(renderType);
        }
    }
}

// Stand-in for NeoForge's RenderLevelStageEvent: only what the Matter Orb mod and the stand-in game use.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

// Posted once per stage of a rendered frame.
public class RenderLevelStageEvent extends Event {
    /**
     * NeoForge's event also hands over the level renderer, the projection matrix, the partial tick
     * and the frustum; this stub keeps only the stage, pose stack and camera.
     */
    private final Stage stage;
    private final PoseStack poseStack;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.camera = camera;
    }

    public Stage getStage() {
        return stage;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public Camera getCamera() {
        return camera;
    }

    public static class Stage {
        public static final Stage AFTER_SKY = new Stage("neoforge:after_sky");
        public static final Stage AFTER_SOLID_BLOCKS = new Stage("neoforge:after_solid_blocks");
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("neoforge:after_translucent_blocks");
        public static final Stage AFTER_PARTICLES = new Stage("neoforge:after_particles");
        public static final Stage AFTER_WEATHER = new Stage("neoforge:after_weather");
        public static final Stage AFTER_LEVEL = new Stage("neoforge:after_level");

        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

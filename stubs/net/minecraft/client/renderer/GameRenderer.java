// Stand-in for Minecraft's GameRenderer: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }
}

// Stand-in for Minecraft's Camera: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 getPosition() {
        return position;
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }
}

// Stand-in for Minecraft's ShapeRenderer: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.client.renderer;

import java.math.BigDecimal;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ShapeRenderer {
    public static void renderLineBox(PoseStack poseStack, VertexConsumer buffer, AABB box, float red, float green, float blue, float alpha) {
        renderLineBox(poseStack, buffer, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ, red, green, blue, alpha);
    }

    // Printed in world coordinates: the pose's translation plus the frame's camera position are added back.
    public static void renderLineBox(PoseStack poseStack, VertexConsumer buffer, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        PoseStack.Pose pose = poseStack.last();
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        double dx = pose.x() + camera.x;
        double dy = pose.y() + camera.y;
        double dz = pose.z() + camera.z;
        // The buffer argument is never written to; the game's renderer adds line vertices to it
        // and prints nothing.
        System.out.println("box (" + num(minX + dx) + "," + num(minY + dy) + "," + num(minZ + dz) + ")-("
                + num(maxX + dx) + "," + num(maxY + dy) + "," + num(maxZ + dz) + ") colour "
                + num(red) + "," + num(green) + "," + num(blue) + "," + num(alpha));
    }

    static String num(double value) {
        double rounded = Math.round(value * 1000.0D) / 1000.0D;
        if (rounded == 0.0D) {
            return "0";
        }
        return BigDecimal.valueOf(rounded).stripTrailingZeros().toPlainString();
    }
}

// Stand-in for Mojang's PoseStack: only what the Matter Orb mod and the stand-in game use (translation only).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Only translation is kept, unlike Mojang's PoseStack, whose matrix poses also rotate and scale.
 */
public class PoseStack {
    private final Deque<Pose> poseStack = new ArrayDeque<>();

    public PoseStack() {
        poseStack.add(new Pose(0.0D, 0.0D, 0.0D));
    }

    public void translate(double x, double y, double z) {
        Pose pose = poseStack.getLast();
        pose.x += x;
        pose.y += y;
        pose.z += z;
    }

    public void translate(float x, float y, float z) {
        translate((double) x, (double) y, (double) z);
    }

    public void pushPose() {
        Pose pose = poseStack.getLast();
        poseStack.addLast(new Pose(pose.x, pose.y, pose.z));
    }

    public void popPose() {
        poseStack.removeLast();
    }

    public Pose last() {
        return poseStack.getLast();
    }

    // The stand-in's pose is a translation: x, y, z added to every drawn position.
    public static final class Pose {
        private double x;
        private double y;
        private double z;

        Pose(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public double x() {
            return x;
        }

        public double y() {
            return y;
        }

        public double z() {
            return z;
        }
    }
}

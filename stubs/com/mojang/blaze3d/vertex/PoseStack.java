// Stand-in for Minecraft's PoseStack: nothing is rendered here, so poses are not kept.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void translate(double x, double y, double z) {
    }
}

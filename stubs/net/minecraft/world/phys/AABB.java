// Stand-in for Minecraft's AABB: an axis-aligned box.
package net.minecraft.world.phys;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB move(Vec3 delta) {
        return new AABB(minX + delta.x, minY + delta.y, minZ + delta.z, maxX + delta.x, maxY + delta.y, maxZ + delta.z);
    }

    public AABB expandTowards(Vec3 delta) {
        return new AABB(Math.min(minX, minX + delta.x), Math.min(minY, minY + delta.y), Math.min(minZ, minZ + delta.z),
                Math.max(maxX, maxX + delta.x), Math.max(maxY, maxY + delta.y), Math.max(maxZ, maxZ + delta.z));
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }
}

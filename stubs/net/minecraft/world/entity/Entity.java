// Stand-in for Minecraft's Entity: position, rotation, bounding box, flags and persistent data in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId;
    private final int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    /**
     * Every entity gets this size here, while Minecraft takes each entity's size from its type.
     */
    protected float width = 0.6F;
    protected float height = 1.8F;
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private Vec3 position = Vec3.ZERO;
    /**
     * Stored only: nothing here moves the entity by it or applies gravity, unlike Minecraft's
     * entity tick.
     */
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean onGround;
    private boolean removed;
    public float fallDistance;
    public boolean hasImpulse;

    public Entity(Level level) {
        this.level = level;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public void setPos(Vec3 position) { this.position = position; }
    public void teleportTo(double x, double y, double z) { setPos(new Vec3(x, y, z)); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getBbWidth() { return width; }
    public float getBbHeight() { return height; }
    public void setDeltaMovement(Vec3 deltaMovement) { this.deltaMovement = deltaMovement; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public CompoundTag getPersistentData() { return persistentData; }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    /**
     * Only marks the entity, while Minecraft also records a removal reason and tells the level;
     * here the level drops it on its next entity query.
     */
    public void discard() { removed = true; }
    /** Nothing rides anything here. */
    public boolean isPassenger() { return false; }
    public boolean isVehicle() { return false; }

    public AABB getBoundingBox() {
        double half = width / 2.0D;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + height, getZ() + half);
    }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(double x, double y, double z) { return position.subtract(new Vec3(x, y, z)).lengthSqr(); }
    public double distanceToSqr(Vec3 other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position); }
}

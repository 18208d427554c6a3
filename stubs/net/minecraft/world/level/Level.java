// Stand-in for Minecraft's Level: one flat overworld (solid ground up to y=63, air above, build height 320, a large world border) and its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class Level {
    public static final int GROUND = 63;
    private static final Dimension OVERWORLD = new Dimension(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    private static final WorldBorder BORDER = new WorldBorder(59_999_968.0D);
    private final List<Entity> entities = new ArrayList<>();
    private long dayTime;

    public boolean isClientSide() { return false; }
    public Dimension dimension() { return OVERWORLD; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long dayTime) { this.dayTime = dayTime; }
    public int getMaxBuildHeight() { return 320; }
    public WorldBorder getWorldBorder() { return BORDER; }
    public BlockState getBlockState(BlockPos pos) { return new BlockState(pos.y() <= GROUND); }
    public FluidState getFluidState(BlockPos pos) { return new FluidState(true); }
    /**
     * Every heightmap type gives the same height here.
     */
    public int getHeight(Heightmap.Types type, int x, int z) { return GROUND + 1; }

    /** Only blocks collide here, and blocks end at the ground's top face. */
    public boolean noCollision(Entity entity, AABB box) {
        return box.minY >= GROUND + 1;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        // The event's result is ignored and this always returns true, while in NeoForge a
        // cancelled EntityJoinLevelEvent keeps the entity out and makes addFreshEntity return
        // false.
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    public List<Entity> entitiesForRendering() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : entitiesForRendering()) if (entity.getUUID().equals(id)) return entity;
        return null;
    }

    public record Dimension(ResourceLocation location) {
    }

    public record BlockState(boolean solid) {
        public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
            return solid;
        }
    }

    public record FluidState(boolean isEmpty) {
    }

    public record WorldBorder(double size) {
        public boolean isWithinBounds(AABB box) {
            return Math.max(Math.max(-box.minX, box.maxX), Math.max(-box.minZ, box.maxZ)) <= size / 2.0D;
        }
    }
}

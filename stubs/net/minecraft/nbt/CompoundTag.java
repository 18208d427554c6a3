// Stand-in for Minecraft's CompoundTag: named values kept in memory, with Minecraft's defaults for missing keys.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putLong(String key, long value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }
    public void putFloat(String key, float value) { values.put(key, value); }
    /**
     * Kept as a Boolean, so getInt on this key gives 0 here, while Minecraft stores a byte and
     * reads 1 for true.
     */
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public void putUUID(String key, UUID value) { values.put(key, value); }
    public void put(String key, Tag value) { values.put(key, value); }
    public void remove(String key) { values.remove(key); }
    public boolean contains(String key) { return values.containsKey(key); }
    public boolean hasUUID(String key) { return values.get(key) instanceof UUID; }
    public UUID getUUID(String key) { return (UUID) values.get(key); }
    public String getString(String key) { return values.get(key) instanceof String value ? value : ""; }
    public boolean getBoolean(String key) { return values.get(key) instanceof Boolean value && value; }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }
    /**
     * The element type argument is ignored here, while Minecraft returns an empty list when the
     * stored list holds another type.
     */
    public ListTag getList(String key, int type) { return values.get(key) instanceof ListTag tag ? tag : new ListTag(); }

    private Number number(String key) {
        return values.get(key) instanceof Number value ? value : 0;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value));
        return copy;
    }
}

// Stand-in for Minecraft's RegistryFriendlyByteBuf: an in-memory buffer whose written values are read back in order.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Stores objects, not bytes: reading a type other than the one written throws ClassCastException.
 */
public class RegistryFriendlyByteBuf {
    private final ArrayDeque<Object> values = new ArrayDeque<>();

    public void writeByte(int value) { values.add((byte) value); }
    public short readUnsignedByte() { return (short) ((Byte) values.remove() & 0xFF); }
    public void writeLong(long value) { values.add(value); }
    public long readLong() { return (Long) values.remove(); }
    public void writeNbt(CompoundTag tag) { values.add(tag.copy()); }
    public CompoundTag readNbt() { return (CompoundTag) values.remove(); }

    public void writeUUID(UUID value) {
        writeLong(value.getMostSignificantBits());
        writeLong(value.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }
}

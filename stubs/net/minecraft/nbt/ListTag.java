// Stand-in for Minecraft's ListTag: a list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;

public final class ListTag extends ArrayList<Tag> implements Tag {
    public CompoundTag getCompound(int index) {
        // Out-of-range indexes throw here, while Minecraft returns an empty tag.
        return get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String getString(int index) {
        return get(index) instanceof StringTag tag ? tag.value() : "";
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : this) copy.add(tag.copy());
        return copy;
    }
}

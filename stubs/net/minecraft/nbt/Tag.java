// Stand-in for Minecraft's NBT Tag: a value that can be copied, and the type ids the mod reads lists by.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_STRING = 8;
    byte TAG_COMPOUND = 10;

    Tag copy();
}

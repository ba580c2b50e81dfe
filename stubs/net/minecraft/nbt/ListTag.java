// Stand-in for Minecraft's ListTag: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), (byte) 0);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        type = list.isEmpty() ? 0 : list.get(0).getId();
        output.writeByte(type);
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public int getElementType() {
        return type;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        Tag old = get(index);
        if (!updateType(tag)) {
            throw new UnsupportedOperationException(String.format(Locale.ROOT,
                    "Trying to add tag of type %d to list of %d", tag.getId(), type));
        }
        list.set(index, tag);
        return old;
    }

    @Override
    public void add(int index, Tag tag) {
        if (!updateType(tag)) {
            throw new UnsupportedOperationException(String.format(Locale.ROOT,
                    "Trying to add tag of type %d to list of %d", tag.getId(), type));
        }
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) {
            type = 0;
        }
        return old;
    }

    @Override
    public void clear() {
        list.clear();
        type = 0;
    }

    private boolean updateType(Tag tag) {
        if (tag.getId() == TAG_END) {
            return false;
        }
        if (type == 0) {
            type = tag.getId();
            return true;
        }
        return type == tag.getId();
    }

    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag) {
            return tag;
        }
        return new CompoundTag();
    }

    public int getInt(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof IntTag tag) {
            return tag.getAsInt();
        }
        return 0;
    }

    public String getString(int index) {
        if (index >= 0 && index < list.size()) {
            Tag tag = list.get(index);
            return tag.getId() == TAG_STRING ? tag.getAsString() : tag.toString();
        }
        return "";
    }

    @Override
    public ListTag copy() {
        List<Tag> copied = new ArrayList<>(list.size());
        for (Tag tag : list) {
            copied.add(tag.copy());
        }
        return new ListTag(copied, type);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ListTag tag && list.equals(tag.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                builder.append(',');
            }
            builder.append(list.get(i));
        }
        return builder.append(']').toString();
    }
}

// Stand-in for Minecraft's NbtIo: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream input, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(input)))) {
            return read(in, accounter);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path, StandardOpenOption.SYNC, StandardOpenOption.WRITE,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream output) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(output)))) {
            write(tag, out);
        }
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        writeUnnamedTag(tag, output);
    }

    public static void writeUnnamedTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            output.writeUTF("");
            tag.write(output);
        }
    }

    public static CompoundTag read(DataInput input) throws IOException {
        return read(input, NbtAccounter.unlimitedHeap());
    }

    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        input.readUTF();
        return (CompoundTag) readTag(type, input, accounter);
    }

    private static Tag readTag(byte type, DataInput input, NbtAccounter accounter) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE -> {
                accounter.accountBytes(9);
                return ByteTag.valueOf(input.readByte());
            }
            case Tag.TAG_SHORT -> {
                accounter.accountBytes(10);
                return ShortTag.valueOf(input.readShort());
            }
            case Tag.TAG_INT -> {
                accounter.accountBytes(12);
                return IntTag.valueOf(input.readInt());
            }
            case Tag.TAG_LONG -> {
                accounter.accountBytes(16);
                return LongTag.valueOf(input.readLong());
            }
            case Tag.TAG_FLOAT -> {
                accounter.accountBytes(12);
                return FloatTag.valueOf(input.readFloat());
            }
            case Tag.TAG_DOUBLE -> {
                accounter.accountBytes(16);
                return DoubleTag.valueOf(input.readDouble());
            }
            case Tag.TAG_STRING -> {
                String text = input.readUTF();
                accounter.accountBytes(36L + 2L * text.length());
                return StringTag.valueOf(text);
            }
            case Tag.TAG_INT_ARRAY -> {
                int size = input.readInt();
                accounter.accountBytes(24L + 4L * size);
                int[] data = new int[size];
                for (int i = 0; i < size; i++) {
                    data[i] = input.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LIST -> {
                accounter.pushDepth();
                accounter.accountBytes(37);
                byte elementType = input.readByte();
                int size = input.readInt();
                if (elementType == Tag.TAG_END && size > 0) {
                    throw new IOException("Missing type on ListTag");
                }
                accounter.accountBytes(4L * size);
                List<Tag> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readTag(elementType, input, accounter));
                }
                accounter.popDepth();
                return new ListTag(list, elementType);
            }
            case Tag.TAG_COMPOUND -> {
                accounter.pushDepth();
                accounter.accountBytes(48);
                Map<String, Tag> tags = new HashMap<>();
                byte entryType;
                while ((entryType = input.readByte()) != Tag.TAG_END) {
                    String key = input.readUTF();
                    accounter.accountBytes(28L + 2L * key.length() + 36);
                    Tag tag = readTag(entryType, input, accounter);
                    tags.put(key, tag);
                }
                accounter.popDepth();
                return new CompoundTag(tags);
            }
            // Byte arrays and long arrays also land here, so in this stub a file holding either
            // fails to load, while the game reads all thirteen tag types.
            default -> throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}

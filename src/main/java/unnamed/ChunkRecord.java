/*
 * A record whose layout is picked by kind: the no-argument constructor gives -1, and the others
 * give 1, 2 or 3 by argument count, with the five-argument form filling a kind-3 record directly.
 * read fills the fields from a DataInput and adds a caller offset to stored positions. type and
 * rank map kind to a small code and to the position used for ordering: end for kind 3, start for
 * kind 2, -1 otherwise.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

import multime.MultiME;

public final class ChunkRecord extends SortKey {
    public int[] offsets;
    public int end;
    public int start;
    public boolean highBit;
    public int kind;
    public byte attr, level;
    public byte[] data;
    public boolean hasFlag;
    public int size;

    static {
        MultiME.classLoaded("bu");
    }

    public ChunkRecord() {
        kind = -1;
        start = -1;
    }

    public ChunkRecord(int value1) {
        kind = 1;
        level = 0;
        attr = 0;
    }

    public ChunkRecord(int value1, int value2) {
        kind = 2;
        end = -1;
        start = -1;
        size = -1;
    }

    public ChunkRecord(int value1, int value2, int value3) {
        kind = 3;
        end = -1;
        attr = 0;
        level = 0;
    }

    public ChunkRecord(int end, byte level, boolean highBit, byte attr, int size) {
        kind = 3;
        this.end = end;
        this.level = level;
        this.highBit = highBit;
        this.attr = attr;
        this.size = size;
    }

    public final byte type() {
        if (kind == 3) return 2;
        if (kind == 2) return 1;
        if (kind == 1) return 4;
        return 0;
    }

    public final int rank() {
        if (kind == 3) return end;
        if (kind == 2) return start;
        return -1;
    }

    /**
     * Returns the record's position: end for kind 3, start for kind 2, the first offset for kind
     * 1, and 0 for any other kind, whose start is stored without the offset.
     */
    public final int read(DataInput in, int offset) throws IOException {
        if (kind == 3) {
            end = in.readInt() + offset;
            int b = in.readUnsignedByte();
            // Bits 0-2 are level, bit 3 is inverted into highBit, and bits 4-6 are attr; for
            // example 0x25 gives level 5, highBit true, attr 2.
            level = (byte) (b & 0x7);
            highBit = (b & 0x8) == 0;
            attr = (byte) ((b & 0x70) >> 4);
            size = in.readInt();
            return end;
        }
        if (kind == 2) {
            start = in.readInt() + offset;
            size = in.readUnsignedShort();
            end = in.readUnsignedShort();
            // Sized to the larger of the two shorts, so either length fits.
            data = new byte[size > end ? size : end];
            in.readFully(data);
            return start;
        }
        if (kind == 1) {
            int b = in.readUnsignedByte();
            // Kind 1 packs the fields differently: attr in bits 0-2, level in bits 4-6, and bits 3
            // and 7 are inverted.
            attr = (byte) (b & 0x7);
            hasFlag = (b & 0x8) == 0;
            level = (byte) ((b & 0x70) >> 4);
            highBit = (b & 0x80) == 0;
            start = in.readInt();
            int length = in.readShort();
            // A count of zero or less is rejected, because offsets[0] must exist.
            if (length <= 0) throw new IOException();
            offsets = new int[length];
            offsets[0] = in.readInt() + offset;
            for (int i = 1; i < length; i++) {
                // Each later offset is a delta on the previous one: stored 10, 5, 3 with offset
                // 100 give 110, 115, 118.
                offsets[i] = in.readInt() + offsets[i - 1];
            }
            return offsets[0];
        }
        start = in.readInt();
        data = new byte[4];
        in.readFully(data);
        return 0;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bu");
    }

    public static void staticSuperCleaningRoutine() {
    }
}

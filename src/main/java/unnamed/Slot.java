/*
 * Index entry whose layout depends on kind (1, 2, 3 or any other value). read fills the entry from
 * a record stream, and SortKey.compare orders entries. read turns relative keys into absolute ones
 * using the parentKey passed in, and returns the base the next entry should use, so entries must
 * be read in stream order. type and rank derive the sort type and the sort key from kind.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

import multime.MultiME;

public final class Slot extends SortKey {
  public int kind;
  public byte type;
  public boolean leaf;
  public boolean altLeaf;
  public byte flags;
  public int primary;
  public int key;
  public int auxiliary;
  public byte[] contentOrRef;
  public int[] childKeys;

  // Reads the record body for this slot's kind; keys are stored relative to parentKey.
  public final int read(DataInput in, int parentKey)
      throws IOException {
    if (kind == 3) {
      key = in.readInt() + parentKey;
      // Kind 3 packs type in bits 0-2, leaf as a clear bit 3, and flags in bits 4-6; 0x1D gives
      // type 5, leaf false and flags 1.
      int bits = in.readUnsignedByte();
      type = (byte) (bits & 7);
      leaf = (bits & 8) == 0;
      flags = (byte) ((bits & 0x70) >> 4);
      auxiliary = in.readInt();
      parentKey = key;
    } else if (kind == 2) {
      primary = in.readInt() + parentKey;
      auxiliary = in.readUnsignedShort();
      key = in.readUnsignedShort();
      // Reads as many bytes as the larger of the two unsigned shorts: auxiliary 5 and key 12 read
      // 12 bytes.
      contentOrRef = new byte[auxiliary > key ? auxiliary : key];
      in.readFully(contentOrRef);
      parentKey = primary;
    } else if (kind == 1) {
      // Kind 1 swaps the kind-3 layout: flags in bits 0-2, altLeaf from bit 3, type in bits 4-6
      // and leaf from bit 7.
      int bits = in.readUnsignedByte();
      flags = (byte) (bits & 7);
      altLeaf = (bits & 8) == 0;
      type = (byte) ((bits & 0x70) >> 4);
      leaf = (bits & 0x80) == 0;
      primary = in.readInt();
      short count = in.readShort();
      // Rejects a zero or negative count before allocating, because childKeys[0] must exist.
      if (count <= 0) {
        throw new IOException("Invalid child key count: " + count);
      }
      childKeys = new int[count];
      // The first child is relative to parentKey and each later child to its predecessor: parent
      // 100 with deltas 5 and 3 gives 105 and 108.
      childKeys[0] = in.readInt() + parentKey;
      // child keys are delta-encoded
      for (int i = 1; i < count; i++) {
        childKeys[i] = in.readInt() + childKeys[i - 1];
      }
      parentKey = childKeys[0];
    } else {
      // Any other kind reads a plain primary and four raw bytes, then resets the base to 0.
      primary = in.readInt();
      contentOrRef = new byte[4];
      in.readFully(contentOrRef);
      parentKey = 0;
    }
    return parentKey;
  }

  public Slot(int key, byte type, boolean leaf, byte flags, int auxiliary) {
    this.kind = 3;
    this.key = key;
    this.type = type;
    this.leaf = leaf;
    this.flags = flags;
    this.auxiliary = auxiliary;
  }

  /**
   * This constructor and the next two ignore their int arguments; they only set kind and -1 or 0
   * defaults, which read later overwrites.
   */
  public Slot(int marker, int param) {
    this.kind = 2;
    this.primary = -1;
    this.auxiliary = -1;
    this.key = -1;
  }

  public Slot(int marker, int param, int count) {
    this.kind = 3;
    this.key = -1;
    this.flags = 0;
    this.type = 0;
  }

  public Slot(int marker) {
    this.kind = 1;
    this.type = 0;
    this.flags = 0;
  }

  public Slot() {
    this.kind = -1;
    this.primary = -1;
  }

  /**
   * Sort type per kind is 3→2, 2→1, 1→4 and 0 for any other kind; it breaks ties between equal
   * ranks.
   */
  public final byte type() {
    byte type;

    if (this.kind == 3) {
      type = 2;
    } else if (this.kind == 2) {
      type = 1;
    } else if (this.kind == 1) {
      type = 4;
    } else {
      type = 0;
    }
    return type;
  }

  /**
   * Kind 3 ranks by key and kind 2 by primary; every other kind ranks -1, so type alone orders
   * those entries.
   */
  public final int rank() {
    if (this.kind == 3) {
      return this.key;
    }
    if (this.kind == 2) {
      return this.primary;
    }
    return -1;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("f");
  }

  public static void staticSuperCleaningRoutine() {}

  static {
    MultiME.classLoaded("f");
  }
}

/*
 * Builds tagged binary fields in an in-memory byte buffer. Each writer method emits a four-byte
 * tag, then a one-byte type code, then the payload, and returns this so calls can be chained.
 * Request uses it to build the field block it sends with a connection.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import multime.MultiME;

public final class FieldWriter extends ByteArrayOutputStream {
  public FieldWriter(int size) {
    super(size);
  }
  public FieldWriter() {}

  public FieldWriter(int unused1, int unused2) {}

  /**
   * Returns the backing array itself, which can be longer than count; use toByteArray when only
   * the written bytes are wanted.
   */
  public final byte[] toBytes() {
    return this.buf;
  }

  public final void setCount(int n) {
    this.count = n;
  }

  public final FieldWriter writeBytesField(String tag, byte[] data) {
    // Only the first four bytes of the tag are written, so a tag shorter than four bytes makes
    // write throw.
    write(tag.getBytes(), 0, 4);
    // short lengths use one byte, longer ones four big-endian bytes
    if (data.length <= 254) {
      write(0);
      write(data.length);
    } else {
      write(1);
      for (int i = 0; i < 4; i++) {

        // The shift is (3 - i) * 8, so i = 0 emits the top byte first: a length of 300 is written
        // as 0, 0, 1, 44.
        write(data.length >> (3 - i << 3) & 0xFF);
      }
    }
    write(data, 0, data.length);
    return this;
  }

  public final FieldWriter writeByteField(String tag, int value) {
    write(tag.getBytes(), 0, 4);
    write(2);
    write(value & 0xFF);
    return this;
  }

  public final FieldWriter writeIntField(String tag, int value) throws IOException {
    write(tag.getBytes(), 0, 4);
    write(3);
    // DataOutputStream writes the int big-endian straight into this buffer; the wrapper is not
    // kept.
    new DataOutputStream(this).writeInt(value);
    return this;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("n");
  }

  public static void staticSuperCleaningRoutine() {}

  static {
    MultiME.classLoaded("n");
  }
}

/*
 * Builds a byte sequence of tagged fields, each made of a four-byte name, a type marker and a
 * value: marker 0 or 1 for byte arrays, 2 for one byte, 3 for a four-byte int. Field writers
 * return this so calls can chain, and toBytes with setCount expose the internal buffer and its
 * valid length.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import multime.MultiME;

public final class ChunkWriter extends ByteArrayOutputStream
{
    static {
        MultiME.classLoaded("cc");
    }
    
    public ChunkWriter(final int n) {
        super(n);
    }
    
    public ChunkWriter() {
    }
    
    /**
     * Returns the backing array itself, which may be longer than the bytes written; only the first
     * count bytes are valid.
     */
    public final byte[] toBytes() {
        return super.buf;
    }
    
    public final void setCount(final int count) {
        super.count = count;
    }
    
    /**
     * Both arguments are ignored, so the buffer gets the default capacity.
     */
    public ChunkWriter(final int n, final int n2) {
    }
    
    public final ChunkWriter writeBytesField(final String name, final byte[] array) {
        // Only the first four bytes of the name are written; a name shorter than four bytes makes
        // write throw IndexOutOfBoundsException.
        this.write(name.getBytes(), 0, 4);
        if (array.length <= 254) {
            this.write(0);
            this.write(array.length);
        }
        else {
            this.write(1);
            // length as four big-endian bytes
            for (int i = 0; i < 4; ++i) {
                // The shifts run 24, 16, 8, 0, so a length of 300 becomes 00 00 01 2C.
                this.write(array.length >> 32 - (i + 1 << 3) & 0xFF);
            }
        }
        this.write(array, 0, array.length);
        return this;
    }
    
    public final ChunkWriter writeByteField(final String s, final int n) {
        this.write(s.getBytes(), 0, 4);
        this.write(2);
        this.write(n & 0xFF);
        return this;
    }
    
    public final ChunkWriter writeIntField(final String name, final int n) throws IOException {
        this.write(name.getBytes(), 0, 4);
        this.write(3);
        new DataOutputStream(this).writeInt(n);
        return this;
    }
    
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cc");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
}

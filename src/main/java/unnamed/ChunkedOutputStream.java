/*
 * Collects bytes in memory and saves them as one record when closed. create sets up an in-memory
 * buffer wrapped by a DataOutputStream, and every write method passes through that wrapper. close
 * derives the store name from type, replaces the tag through Engine.recordName and writes the
 * buffered bytes with Engine.recordStore. Instances must come from create, because the private
 * constructor leaves both streams null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import multime.MultiME;

public final class ChunkedOutputStream extends OutputStream
{
    /**
     * Holds everything written so far; data writes into it in big-endian form.
     */
    private ByteArrayOutputStream buffer;
    private DataOutputStream data;
    /**
     * Record key given to create; close swaps it for the value that Engine.recordName returns.
     */
    private String tag;
    private int type;
    static {
        MultiME.classLoaded("cf");
    }
    
    private ChunkedOutputStream() {
    }
    
    public static ChunkedOutputStream create(final int type, final String tag) throws IOException {
        final ChunkedOutputStream chunkedOutputStream = new ChunkedOutputStream();
        chunkedOutputStream.buffer = new ByteArrayOutputStream();
        chunkedOutputStream.data = new DataOutputStream(chunkedOutputStream.buffer);
        chunkedOutputStream.tag = tag;
        chunkedOutputStream.type = type;
        return chunkedOutputStream;
    }
    
    public final void write(final int b) throws IOException {
        this.data.write(b);
    }
    
    public final void write(final byte[] array) throws IOException {
        this.data.write(array);
    }
    
    public final void write(final byte[] array, final int n, final int n2) throws IOException {
        this.data.write(array, n, n2);
    }
    
    public final void writeByte(final int n) throws IOException {
        this.data.writeByte(n);
    }
    
    public final void writeShort(final int n) throws IOException {
        this.data.writeShort(n);
    }
    
    public final void writeInt(final int n) throws IOException {
        this.data.writeInt(n);
    }
    
    public final void writeLong(final long n) throws IOException {
        this.data.writeLong(n);
    }
    
    public final void flush() throws IOException {
        this.data.flush();
    }
    
    // hands the buffered bytes over to storage and releases the stream
    public final void close() throws IOException {
        // The tag is replaced by Engine.recordName's result before the bytes are stored.
        try {
            // The store name is computed before recordName runs, and both use the same type.
            final String name = Engine.storeName(this.type);
            this.tag = Engine.recordName(this.type, this.tag);
            final byte[] byteArray = this.buffer.toByteArray();
            Engine.recordStore.writeRecord(name, this.tag, byteArray, 0, byteArray.length);
        }
        finally {
            // Cleanup runs even when storing throws, so after close every field is cleared and any
            // later write fails with NullPointerException.
            this.data.close();
            this.buffer.close();
            this.data = null;
            this.buffer = null;
            this.tag = null;
            this.type = 0;
        }
    }
    
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cf");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
}

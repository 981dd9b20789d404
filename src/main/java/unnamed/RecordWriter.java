/*
 * OutputStream that buffers everything written to it in memory and, on close, saves the bytes as
 * one record in Engine.recordStore. The only way to get one is create. The kind picks the store
 * through Engine.storeName and, together with the name, picks the record name through
 * Engine.recordName. Close drops the buffers, so a writer serves one record only.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import multime.MultiME;

public final class RecordWriter extends OutputStream {
	private String name;
	private ByteArrayOutputStream buffer;
	private DataOutputStream data;
	private int kind;

	public static RecordWriter create(int kind, String name)
			throws IOException {
		// The private constructor makes this factory the only path, so buffer and data are always
		// set before the first write.
		RecordWriter writer = new RecordWriter();
		writer.buffer = new ByteArrayOutputStream();
		writer.data = new DataOutputStream(
				writer.buffer);
		writer.name = name;
		writer.kind = kind;
		return writer;
	}

	/**
	 * Every write method forwards to data, which appends to buffer.
	 */
	public final void write(int b) throws IOException {
		this.data.write(b);
	}

	public final void write(byte[] b) throws IOException {
		this.data.write(b);

	}

	public final void write(byte[] b, int off, int len)
			throws IOException {
		this.data.write(b, off, len);
	}

	public final void writeByte(int v) throws IOException {
		this.data.writeByte(v);
	}

	public final void writeShort(int v) throws IOException {
		this.data.writeShort(v);
	}

	public final void writeInt(int v) throws IOException {
		this.data.writeInt(v);
	}

	public final void writeLong(long v) throws IOException {
		this.data.writeLong(v);
	}

	/**
	 * Flushing only moves bytes into buffer; nothing reaches the record store before close.
	 */
	public final void flush() throws IOException {
		this.data.flush();
	}

	private RecordWriter() {
	}

	// Stores the buffered bytes as a record, then releases the buffers.
	public final void close() throws IOException {
		// The store name and record name are both resolved from kind before the bytes are copied
		// out; if writeRecord throws, the finally block still releases the streams.
		try {
			String storeName = Engine.storeName(this.kind);
			this.name = Engine.recordName(this.kind, this.name);
			byte[] bytes = this.buffer.toByteArray();
			Engine.recordStore.writeRecord(
					storeName,
					this.name, bytes, 0,
					bytes.length);
		} finally {
			this.data.close();
			this.buffer.close();
			this.data = null;
			this.buffer = null;
			this.name = null;
			this.kind = 0;
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("q");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("q");
	}
}

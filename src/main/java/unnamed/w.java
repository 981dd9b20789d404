package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import multime.MultiME;

/**
 * Multi-purpose input stream. Depending on the constructor it is a raw DEFLATE
 * inflater writing into a caller-supplied window (mode -1), a stream fed by a
 * {@link Engine} (mode 1), a buffered wrapper over an InputStream (mode 2), a
 * varint-based data reader (mode 3) or a bounded reader over one entry of the
 * packed resource data (mode 0).
 */
public final class w extends InputStream implements DataInput {
	// === Resource entry reader (mode 0) ===
	public DataInputStream Code;
	/** read position (mode 0) / output window size (mode -1) */
	public int Code_2;
	/** output window (mode -1) */
	public byte[] Code_3;
	/** Engine supplying input */
	public Engine Code_4;
	/** entry length (mode 0) / inflater state (mode -1) */
	public int I;
	/** working mode */
	public int Z;
	/** output position */
	public int J;
	/** back-reference source position */
	public int B;
	/** output limit for the current request */
	public int C;
	/** remaining back-reference length */
	public int a;
	/** input bytes consumed during the current request */
	public int b;
	/** last block flag (mode -1) / fill result (mode 1) */
	public int c;
	/** input buffer */
	public byte[] I_2;
	/** input position */
	public int d;
	/** input end */
	public int e;
	/** bit buffer (mode -1) / buffered byte count (mode 2) */
	public int f;
	/** bits left in the bit buffer (mode -1) / buffer position (mode 2) */
	public int g;
	/** base lengths for length codes 257..285 */
	public static int[] Code_5;
	/** base distances for distance codes 0..29 */
	public static int[] I_3;
	/** Huffman tree for literal/length codes */
	public short[] Code_6;
	/** Huffman tree for distance codes */
	public short[] I_4;
	/** code lengths (mode -1) / read buffer (mode 2) / pending output buffer (mode 1) */
	public byte[] Z_2;
	/** next stream in a linked list */
	public w Code_7;
	public Object[] Code_8;
	public int[] Z_3;
	public Hashtable Code_9;
	/** set when the fill has failed */
	public boolean Code_10;
	/** a failed fill is reported as end of stream */
	public boolean I_5;
	/** start time of a measurement */
	public long Code_11;
	/** underlying stream (modes 2 and 3) */
	public InputStream Code_12;

	static {
		MultiME.classLoaded("w");
		Code_5 = new int[29];
		I_3 = new int[30];
	}

	/**
	 * Inflater mode: data is the circular output window, and its length bounds back-reference
	 * distances.
	 */
	public w(byte[] data) {
		Z = -1;
		// State 6 matches no handled case, so the first read goes straight to reading a block
		// header.
		I = 6;
		// Tree sizes are 2 × (symbols − 1): 574 for 288 literal/length codes, 62 for 32 distance
		// codes.
		Code_6 = new short[574];
		I_4 = new short[62];
		Z_2 = new byte[288];
		Code_3 = data;
		Code_2 = data.length;

		// The tables are static and shared. A zero first entry means they are unfilled, including
		// after staticClinitSuperClone reallocates them.
		if (I_3[0] == 0) {
			// init distance bases
			I_3[0] = 1;
			I_3[1] = 2;
			for (int i = 1; i < 29; i++) {
				// Codes share steps in pairs: i = 4 gives 4 + 2 + 1 = 7 and i = 5 gives 4 + 4 + 1
				// = 9, continuing the bases 1, 2, 3, 4, 5.
				I_3[i + 1] = (1 << (i >> 1)) + (1 << ((i - 1) >> 1)) + 1;
			}
			// init length bases
			int len = 3;
			for (int i = 0; i < 28; i++) {
				Code_5[i] = len;
				// Codes 0..7 step by 1 (3..10). From code 8 the step doubles every four codes, so
				// index 8 is 11 and index 9 is 13.
				len += (i < 8) ? 1 : (1 << ((i - 4) >> 2));
			}
			// The step formula would give 259 here; the last length code is fixed at 258 and has
			// no extra bits.
			Code_5[28] = 258;
		}
	}

	public w(int capacity) {
		// The window is always 32768 bytes, the largest distance DEFLATE can reference.
		this(new byte[32768]);
	}

	public w(InputStream source) {
		Z = 2;
		Code_12 = source;
		Z_2 = new byte[1024];
	}

	public w(Object[] inObjs, int[] inLens) {
		Z = 1;
		I_2 = new byte[1];
		Code_8 = inObjs;
		Z_3 = inLens;
		// Clears the flag that Z() sets and I_3() tests.
		inLens[46] = 0;
		// Takes the Hashtable out of slot 9 so the slot no longer holds it; Code(boolean) hands it
		// on.
		Code_9 = (Hashtable) inObjs[9];
		inObjs[9] = null;
	}

	public w(InputStream source, int unused) {
		Z = 3;
		Code_12 = source;
	}

	public final void Code(byte[] data, int encOffset, int length) {
		I_2 = data;
		d = encOffset;
		e = encOffset + length;
	}

	public final void J_2() {
		I_5 = true;
	}

	public final void Code(Engine bj_, int flag) {
		this.Code_4 = bj_;
		this.g = flag;
	}

	public w() {
	}

	public final boolean readBoolean() throws IOException {
		// Any nonzero byte is true.
		int c = readOrEof();
		if (c == 0) {
			return false;
		}
		return true;
	}

	public final byte readByte() throws IOException {
		return (byte) readOrEof();
	}

	/** Reads a big-endian base-128 number, 7 bits per byte, high bit set on all but the last byte. */
	private int readVarInt() throws IOException {
		int n;
		// Example: bytes 0x81 0x05 give (1 << 7) | 5 = 133.
		int v = n = readOrEof();
		int c = v & 0x7f;
		while ((n & 0x80) != 0) {
			v = c << 7;
			n = readOrEof();
			c = v | (n & 0x7f);
		}
		return c;
	}

	public final short readShort() throws IOException {
		return (short) readVarInt();
	}

	// === Resource entry reading (mode 0) ===
	public static w Code(int i) throws IOException {
		w reader = new w();
		// Only the low 15 bits select the entry.
		int index = i & 32767;
		reader.Code = new DataInputStream(new ByteArrayInputStream(Engine.resourcePack()));
		Engine.skipFully(reader.Code, (int) reader.Code.readShort());
		// Each readInt below advances 4 bytes. The −4 terms cancel them, so offset counts only
		// short × 4 plus the lengths of the earlier entries.
		int offset = (reader.Code.readShort() << 2) - 4;
		for (int k = 0; k < index; k++) {
			offset += reader.Code.readInt() - 4;
		}
		// Entry length. Reads stop here, while Code_2 counts up from 0.
		reader.I = reader.Code.readInt();
		Engine.skipFully(reader.Code, offset);
		return reader;
	}

	public final int Code() throws IOException {
		if (Code_2 == I) {
			return -1;
		}
		Code_2++;
		return Code.readUnsignedByte();
	}

	public final int Code_2(int n) throws IOException {
		int result = Math.min(n, I - Code_2);
		Engine.skipFully(Code, result);
		Code_2 += result;
		return result;
	}

	public final int I() throws IOException {
		// Returns -1 when fewer than 2 bytes of the entry remain.
		if (Code_2 + 2 > I) {
			return -1;
		}
		Code_2 += 2;
		return Code.readUnsignedShort();
	}

	// === Internal decompression ===
	/** Decodes literal/length and distance symbols until the output limit or the end of block. */
	private boolean inflateCodes() throws IOException {
		// Finishes a back-reference that the previous request's output limit cut short.
		if (a > 0 && copyMatch()) {
			return true;
		}
		int symbol;
		while ((symbol = decodeSymbol(Code_6)) != 256) {
			if (symbol > 256) {
				int lengthCode = symbol - 257;
				a = Code_5[lengthCode];
				// Length codes 8..27 carry (code >> 2) − 1 extra bits, e.g. code 8 one bit and
				// code 27 five; code 28 has none.
				if (lengthCode > 7 && lengthCode != 28) {
					a += readBits((lengthCode >> 2) - 1);
				}
				int distCode = decodeSymbol(I_4);
				int distance = I_3[distCode];
				// Distance codes 4..29 carry (code >> 1) − 1 extra bits, e.g. code 4 one bit and
				// code 29 thirteen.
				if (distCode > 3) {
					distance += readBits((distCode >> 1) - 1);
				}
				B = J - distance;
				// The window is circular, so a distance reaching before index 0 wraps to the end.
				if (B < 0) {
					B = Code_2 + B;
				}
				if (copyMatch()) {
					return true;
				}
			} else {
				Code_3[J++] = (byte) symbol;
			}
			if (C == J) {
				return true;
			}
		}
		return false;
	}

	/** Copies the pending back-reference; returns true when the output limit is reached. */
	private boolean copyMatch() {
		while (a-- > 0) {
			Code_3[J++] = Code_3[B++];
			// The copy source wraps the same way the window does.
			if (B == Code_2) {
				B = 0;
			}
			if (C == J) {
				return true;
			}
		}
		return false;
	}

	private int decodeSymbol(short[] tree) throws IOException {
		short node = 0;
		while (node >= 0) {
			if (g == 0) {
				f = nextInputByte();
				g = 8;
			}
			// Bits are taken least significant first. A leaf is stored as a negative short, which
			// ends the loop.
			node = tree[node + (f & 1)];
			f >>>= 1;
			g--;
		}
		// Strips the 0x8000 leaf flag, leaving the symbol.
		return node & 0xfff;
	}

	/** Takes the next input byte, asking the source for more input while none is left. */
	private int nextInputByte() throws IOException {
		// Loops until Code_4 has made input available; b counts the bytes consumed in this
		// request.
		while (d >= e) {
			Code_4.refill(true);
		}
		b++;
		return I_2[d++] & 0xff;
	}

	private int readBits(int count) throws IOException {
		int value = 0;
		for (int i = 0; i < count; i++) {
			if (g == 0) {
				f = nextInputByte();
				g = 8;
			}
			value |= (f & 1) << i;
			f >>>= 1;
			g--;
		}
		return value;
	}

	/** Reads run-length encoded code lengths using the code length tree. */
	private byte[] readCodeLengths(short[] tree, int count) throws IOException {
		byte[] lengths = new byte[count];
		int n = 0;
		while (n < count) {
			int symbol;
			if ((symbol = decodeSymbol(tree)) < 16) {
				lengths[n++] = (byte) symbol;
				continue;
			}
			// Symbol 16 repeats the previous length 3..6 times (2 bits). Symbol 17 writes 3..10
			// zeros (3 bits). Symbol 18 writes 11..138 zeros (7 bits plus 8 more).
			int repeat = readBits(symbol == 18 ? 7 : symbol - 14) + 3;
			if (symbol == 18) {
				repeat += 8;
			}
			byte value;
			if (symbol > 16) {
				value = 0;
			} else {
				value = lengths[n - 1];
			}
			while (repeat-- > 0) {
				lengths[n++] = value;
			}
		}
		return lengths;
	}

	public final Hashtable Code(boolean c) {
		Hashtable result = Code_9;
		if (c) {
			Code_9 = null;
		}
		return result;
	}

	/**
	 * Builds a canonical Huffman tree from code lengths. Inner nodes hold the
	 * index of their child pair; leaves hold the symbol with the high bit set.
	 */
	private static void buildTree(byte[] lengths, int count, short[] tree) {
		for (int i = 0; i < tree.length; i++) {
			tree[i] = 0;
		}
		short next = 2;
		int code = 0;
		// Canonical assignment: within each length, codes go to symbols in ascending order, and
		// the shift after each length starts the next, longer codes.
		for (int len = 1; len <= 16; len++) {
			for (short symbol = 0; symbol < count; symbol++) {
				if (lengths[symbol] == len) {
					int node = 0;
					int bit = len - 1;
					while (bit >= 0) {
						// Bits are walked from the most significant; a set bit moves to the second
						// slot of the pair.
						if ((code & 1 << bit) != 0) {
							node++;
						}
						// Stops on the last bit so the leaf lands in the slot just chosen.
						if (bit == 0) {
							break;
						}
						// An empty slot gets a new child pair at next, two entries further on each
						// time.
						if (tree[node] == 0) {
							tree[node] = next;
							node = next;
							next += 2;
							bit--;
							continue;
						}
						node = tree[node];
						bit--;
					}
					tree[node] = (short) (symbol | 0x8000);
					code++;
				}
			}
			code <<= 1;
		}
	}

	/** Removes a stream from the list starting at this one and returns the new head. */
	public final w Code(w other) {
		// Removing the head detaches it and returns its successor as the new head. A stream not in
		// the list leaves the list unchanged.
		if (other == this) {
			w next = Code_7;
			Code_7 = null;
			return next;
		}
		for (w node = this; node.Code_7 != null; node = node.Code_7) {
			if (node.Code_7 == other) {
				node.Code_7 = other.Code_7;
				other.Code_7 = null;
				break;
			}
		}
		return this;
	}

	public final void Code_3() {
		Code_4 = null;
	}

	public final void I_2() {
		Code_8 = null;
		Z_3 = null;
	}

	public final boolean Code_4() {
		return Code_8 == null;
	}

	public final boolean I_3() {
		return Z_3[46] != 0;
	}

	public final void close() {
		try {
			if (Z == 3) {
				super.close();
				return;
			}
			if (this.Z == 2) {
				super.close();
				return;
			}
			if (this.Z == 1) {
				// Mode 1 passes the stream to Engine instead of closing it.
				Engine.close(this, false);
				return;
			}
			if (this.Z == -1) {
				super.close();
				return;
			}
			// Mode 0 closes the entry reader and drops it.
			this.Code.close();
			this.Code = null;
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}
	}

	public final void Z() {
		Z_3[46] = 1;
	}

	/**
	 * Completes a mode 1 fill. A null Z_2 is what the waiting read treats as done, with c as the
	 * byte count.
	 */
	public synchronized final void Code_5(int ret) {
		c = ret;
		Z_2 = null;
		notifyAll();
	}

	public final void I_4(int total) {
		// After this, a mode 1 read returns -1 if J_2 was called and throws otherwise.
		Code_10 = true;
		e = total;
	}

	public final void Z(int n) {
		b += n;
	}

	public final boolean Z_2() {
		return Code_4.connected;
	}

	public final void B_2() {
		Code_11 = System.currentTimeMillis();
	}

	public final int Z_3() {
		return (int) (System.currentTimeMillis() - Code_11);
	}

	public final int read() throws IOException {
		if (this.Z == 3) {
			return Code_12.read();
		}
		if (this.Z == 2) {
			// Refills when the buffer is used up; g and f index into Z_2. f stays -1 after the end, so
			// each later call asks the stream again.
			if (g >= f) {
				f = Code_12.read(Z_2);
				if (f == -1) {
					return -1;
				}
				g = 0;
			}
			return Z_2[g++] & 255;
		}
		if (this.Z == 1) {
			return this.read(I_2, 0, 1) < 0 ? -1 : I_2[0] & 255;
		}
		if (this.Z == -1) {
			// Inflates one byte, then returns the last byte written to the window, or -1 when none
			// was.
			if (this.read(null, 0, 1) <= 0) {
				return -1;
			}
			return Code_3[J - 1] & 255;
		}
		// Never reads past the entry length.
		if (Code_2 == I) {
			return -1;
		}
		int c = Code.read();
		if (c == -1) {
			return -1;
		}
		Code_2++;
		return c;
	}

	private int readOrEof() throws IOException {
		int c = Code_12.read();
		if (c == -1) {
			throw new EOFException();
		}
		return c;
	}

	public final void readFully(byte[] b) throws IOException {
		readFully(b, 0, b.length);
	}

	public final char readChar() throws IOException {
		return (char) readVarInt();
	}

	public final String readUTF() {
		return null;
	}

	public final String readLine() {
		return null;
	}

	public final float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	public final double readDouble() {
		return Double.longBitsToDouble(readLong());
	}

	public final long readLong() {
		try {
			if (Z == 3) {
				return -1;
			}
			// Returns -1 when fewer than 8 bytes of the entry remain; mode 3 always returns -1.
			if (Code_2 + 8 > I) {
				return -1;
			}
			Code_2 += 8;
			return Code.readLong();
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}
	}

	public final int skipBytes(int n) throws IOException {
		return (int) skip(n);
	}

	public final void readFully(byte[] b, int off, int len) throws IOException {
		for (int n; len > 0; off += n, len -= n) {
			if ((n = Code_12.read(b, off, len)) < 0) {
				throw new EOFException();
			}
		}
	}

	public final int readUnsignedByte() throws IOException {
		return readOrEof();
	}

	public final int readInt() throws IOException {
		if (Z == 3) {
			return readVarInt();
		}
		// Mode 3 reads a varint; other modes read 4 bytes bounded by the entry length.
		if (Code_2 + 4 > I) {
			return -1;
		}
		Code_2 += 4;
		return Code.readInt();
	}

	public final int readUnsignedShort() throws IOException {
		return readVarInt();
	}

	// === Read interface methods ===
	public final int read(byte[] bs, int off, int len) throws IOException {
		if (Z == 3 || Z == 2) {
			// Modes 2 and 3 use InputStream's default, which is built on single-byte read().
			return super.read(bs, off, len);
		}
		if (Z == 1) {
			// hand the buffer to the Engine and wait for it to be filled
			d = off;
			c = len;
			Z_2 = bs;
			Engine.wake(this);
			while (true) {
				Engine src;
				if ((src = Code_4) != null) {
					src.fill(this);
				}
				if (Code_10) {
					if (I_5) {
						return -1;
					}
					throw new IOException();
				}
				if (Z_2 == null) {
					// A completed fill of zero bytes starts the read again.
					if (c == 0) {
						return read(bs, off, len);
					}
					return c;
				}
				Engine.waitOn(this, 1000);
			}
		}
		if (Z == -1) {
			// b counts only the input bytes consumed by this request.
			b = 0;
			// Once the window is full, output restarts at 0. A request never spans the wrap, so
			// one read returns at most the bytes up to the window end.
			if (J == Code_2) {
				J = 0;
			}
			int available = Code_2 - J;
			int count = len < available ? len : available;
			C = J + count;
			int start = J;
			// Runs only while input is buffered, or bits or a back-reference that decode without it.
			// Cases 0, 1 and 2 fall through into the decoding case of the same block type.
			inflate: while (C != J && (d < e || g != 0 || a > 0 && I != 3)) {
				// states: 0 stored, 1 fixed, 2 dynamic, 3-5 decoding them, 6 block header, 7 done
				switch (I) {
					case 0: {
						// Stored blocks start on a byte boundary, so leftover bits are dropped.
						// LEN is kept, and NLEN is read and discarded.
						g = 0;
						a = readBits(16);
						readBits(16);
						I = 3;
					}
					case 3:
						while (a > 0) {
							a--;
							Code_3[J++] = (byte) nextInputByte();
							if (C == J) {
								break inflate;
							}
						}
						break;
					case 1: {
						int i;
						for (i = 0; i < 144; i++) {
							Z_2[i] = 8;
						}
						for (; i < 256; i++) {
							Z_2[i] = 9;
						}
						for (; i < 280; i++) {
							Z_2[i] = 7;
						}
						for (; i < 288; i++) {
							Z_2[i] = 8;
						}
						buildTree(Z_2, 288, Code_6);
						for (int k = 0; k < 32; k++) {
							Z_2[k] = 5;
						}
						buildTree(Z_2, 32, I_4);
						I = 4;
					}
					case 4:
						if (inflateCodes()) {
							break inflate;
						}
						break;
					case 2: {
						// Dynamic header: HLIT + 257, HDIST + 1, HCLEN + 4.
						int litCount = readBits(5) + 257;
						int distCount = readBits(5) + 1;
						int lenCount = readBits(4) + 4;
						for (int k = 0; k < 19; k++) {
							// code length code order 16,17,18,0,8,7,9,6,...
							int index;
							if (k < 3) {
								index = k + 16;
							} else if (k == 3) {
								index = 0;
							} else if ((k & 1) == 1) {
								// Worked mapping: k = 4 → 8, 5 → 7, 6 → 9, 7 → 6. Lengths not sent
								// stay 0.
								index = 7 - (k - 5 >>> 1);
							} else {
								index = 8 + (k - 4 >>> 1);
							}
							Z_2[index] = k < lenCount ? (byte) readBits(3) : (byte) 0;
						}
						// 19 symbols need 2 × 18 = 36 tree entries.
						short[] lenTree = new short[36];
						buildTree(Z_2, 19, lenTree);
						buildTree(readCodeLengths(lenTree, litCount), litCount, Code_6);
						buildTree(readCodeLengths(lenTree, distCount), distCount, I_4);
						I = 5;
					}
					case 5:
						if (!inflateCodes()) {
							break;
						}
						break inflate;
					case 7:
						return 0;
					default:
						break;
				}
				// After the final block, state 7 makes every later read return 0.
				if (c == 1) {
					I = 7;
					break;
				}
				// Next header: a 1-bit last-block flag, then a 2-bit block type (0 stored, 1
				// fixed, 2 dynamic).
				c = readBits(1);
				I = readBits(2);
			}
			if (bs != null) {
				System.arraycopy(Code_3, start, bs, off, J - start);
			}
			return J - start;
		}
		// A zero-length request at the end returns 0 rather than -1.
		if (Code_2 == I && len > 0) {
			return -1;
		}
		// Never reads past the entry length.
		int read = Code.read(bs, off, Math.min(len, I - Code_2));
		Code_2 += read;
		return read;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("w");
		// Fresh zeroed tables make the next inflater constructor refill them.
		Code_5 = new int[29];
		I_3 = new int[30];
	}

	public static void staticSuperCleaningRoutine() {
		// staticClinitSuperClone must run before another inflater is constructed, because the
		// constructor reads I_3.
		Code_5 = null;
		I_3 = null;
	}

	/** Rethrows a checked exception from a method that does not declare it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original exception is thrown unchanged; the return
		// type only lets callers write throw.
		throw (T) thrown;
	}
}

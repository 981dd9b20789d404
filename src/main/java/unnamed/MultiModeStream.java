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
public final class MultiModeStream extends InputStream implements DataInput {
	// === Resource entry reader (mode 0) ===
	public DataInputStream dataIn;
	/** read position (mode 0) / output window size (mode -1) */
	public int position;
	/** output window (mode -1) */
	public byte[] window;
	/** Engine supplying input */
	public Engine owner;
	/** entry length (mode 0) / inflater state (mode -1) */
	public int state;
	/** working mode */
	public int mode;
	/** output position */
	public int windowPos;
	/** back-reference source position */
	public int copyPos;
	/** output limit for the current request */
	public int windowLimit;
	/** remaining back-reference length */
	public int pending;
	/** input bytes consumed during the current request */
	public int consumed;
	/** last block flag (mode -1) / fill result (mode 1) */
	public int count;
	/** input buffer */
	public byte[] buffer;
	/** input position */
	public int inPos;
	/** input end */
	public int inLimit;
	/** bit buffer (mode -1) / buffered byte count (mode 2) */
	public int bits;
	/** bits left in the bit buffer (mode -1) / buffer position (mode 2) */
	public int bitCount;
	/** base lengths for length codes 257..285 */
	public static int[] LENGTH_BASE;
	/** base distances for distance codes 0..29 */
	public static int[] DIST_BASE;
	/** Huffman tree for literal/length codes */
	public short[] litLenTable;
	/** Huffman tree for distance codes */
	public short[] distTable;
	/** code lengths (mode -1) / read buffer (mode 2) / pending output buffer (mode 1) */
	public byte[] scratch;
	/** next stream in a linked list */
	public MultiModeStream next;
	public Object[] objects;
	public int[] ints;
	public Hashtable table;
	/** set when the fill has failed */
	public boolean interrupted;
	/** a failed fill is reported as end of stream */
	public boolean eofReached;
	/** start time of a measurement */
	public long startTime;
	/** underlying stream (modes 2 and 3) */
	public InputStream input;

	static {
		MultiME.classLoaded("w");
		LENGTH_BASE = new int[29];
		DIST_BASE = new int[30];
	}

	/**
	 * Inflater mode: data is the circular output window, and its length bounds back-reference
	 * distances.
	 */
	public MultiModeStream(byte[] data) {
		mode = -1;
		// State 6 matches no handled case, so the first read goes straight to reading a block
		// header.
		state = 6;
		// Tree sizes are 2 × (symbols − 1): 574 for 288 literal/length codes, 62 for 32 distance
		// codes.
		litLenTable = new short[574];
		distTable = new short[62];
		scratch = new byte[288];
		window = data;
		position = data.length;

		// The tables are static and shared. A zero first entry means they are unfilled, including
		// after staticClinitSuperClone reallocates them.
		if (DIST_BASE[0] == 0) {
			// init distance bases
			DIST_BASE[0] = 1;
			DIST_BASE[1] = 2;
			for (int i = 1; i < 29; i++) {
				// Codes share steps in pairs: i = 4 gives 4 + 2 + 1 = 7 and i = 5 gives 4 + 4 + 1
				// = 9, continuing the bases 1, 2, 3, 4, 5.
				DIST_BASE[i + 1] = (1 << (i >> 1)) + (1 << ((i - 1) >> 1)) + 1;
			}
			// init length bases
			int len = 3;
			for (int i = 0; i < 28; i++) {
				LENGTH_BASE[i] = len;
				// Codes 0..7 step by 1 (3..10). From code 8 the step doubles every four codes, so
				// index 8 is 11 and index 9 is 13.
				len += (i < 8) ? 1 : (1 << ((i - 4) >> 2));
			}
			// The step formula would give 259 here; the last length code is fixed at 258 and has
			// no extra bits.
			LENGTH_BASE[28] = 258;
		}
	}

	public MultiModeStream(int capacity) {
		// The window is always 32768 bytes, the largest distance DEFLATE can reference.
		this(new byte[32768]);
	}

	public MultiModeStream(InputStream source) {
		mode = 2;
		input = source;
		scratch = new byte[1024];
	}

	public MultiModeStream(Object[] inObjs, int[] inLens) {
		mode = 1;
		buffer = new byte[1];
		objects = inObjs;
		ints = inLens;
		// Clears the flag that setFlag() sets and isIntFlagSet() tests.
		inLens[46] = 0;
		// Takes the Hashtable out of slot 9 so the slot no longer holds it; takeTable(boolean) hands it
		// on.
		table = (Hashtable) inObjs[9];
		inObjs[9] = null;
	}

	public MultiModeStream(InputStream source, int unused) {
		mode = 3;
		input = source;
	}

	public final void setInput(byte[] data, int encOffset, int length) {
		buffer = data;
		inPos = encOffset;
		inLimit = encOffset + length;
	}

	public final void markEof() {
		eofReached = true;
	}

	public final void setOwner(Engine owner, int flag) {
		this.owner = owner;
		this.bitCount = flag;
	}

	public MultiModeStream() {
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
	public static MultiModeStream open(int i) throws IOException {
		MultiModeStream reader = new MultiModeStream();
		// Only the low 15 bits select the entry.
		int index = i & 32767;
		reader.dataIn = new DataInputStream(new ByteArrayInputStream(Engine.resourcePack()));
		Engine.skipFully(reader.dataIn, reader.dataIn.readShort());
		// Each readInt below advances 4 bytes. The −4 terms cancel them, so offset counts only
		// short × 4 plus the lengths of the earlier entries.
		int offset = (reader.dataIn.readShort() << 2) - 4;
		for (int k = 0; k < index; k++) {
			offset += reader.dataIn.readInt() - 4;
		}
		// Entry length. Reads stop here, while position counts up from 0.
		reader.state = reader.dataIn.readInt();
		Engine.skipFully(reader.dataIn, offset);
		return reader;
	}

	public final int readByteRaw() throws IOException {
		if (position == state) {
			return -1;
		}
		position++;
		return dataIn.readUnsignedByte();
	}

	public final int skipRaw(int n) throws IOException {
		int result = Math.min(n, state - position);
		Engine.skipFully(dataIn, result);
		position += result;
		return result;
	}

	public final int readShortRaw() throws IOException {
		// Returns -1 when fewer than 2 bytes of the entry remain.
		if (position + 2 > state) {
			return -1;
		}
		position += 2;
		return dataIn.readUnsignedShort();
	}

	// === Internal decompression ===
	/** Decodes literal/length and distance symbols until the output limit or the end of block. */
	private boolean inflateCodes() throws IOException {
		// Finishes a back-reference that the previous request's output limit cut short.
		if (pending > 0 && copyMatch()) {
			return true;
		}
		int symbol;
		while ((symbol = decodeSymbol(litLenTable)) != 256) {
			if (symbol > 256) {
				int lengthCode = symbol - 257;
				pending = LENGTH_BASE[lengthCode];
				// Length codes 8..27 carry (code >> 2) − 1 extra bits, e.g. code 8 one bit and
				// code 27 five; code 28 has none.
				if (lengthCode > 7 && lengthCode != 28) {
					pending += readBits((lengthCode >> 2) - 1);
				}
				int distCode = decodeSymbol(distTable);
				int distance = DIST_BASE[distCode];
				// Distance codes 4..29 carry (code >> 1) − 1 extra bits, e.g. code 4 one bit and
				// code 29 thirteen.
				if (distCode > 3) {
					distance += readBits((distCode >> 1) - 1);
				}
				copyPos = windowPos - distance;
				// The window is circular, so a distance reaching before index 0 wraps to the end.
				if (copyPos < 0) {
					copyPos = position + copyPos;
				}
				if (copyMatch()) {
					return true;
				}
			} else {
				window[windowPos++] = (byte) symbol;
			}
			if (windowLimit == windowPos) {
				return true;
			}
		}
		return false;
	}

	/** Copies the pending back-reference; returns true when the output limit is reached. */
	private boolean copyMatch() {
		while (pending-- > 0) {
			window[windowPos++] = window[copyPos++];
			// The copy source wraps the same way the window does.
			if (copyPos == position) {
				copyPos = 0;
			}
			if (windowLimit == windowPos) {
				return true;
			}
		}
		return false;
	}

	private int decodeSymbol(short[] tree) throws IOException {
		short node = 0;
		while (node >= 0) {
			if (bitCount == 0) {
				bits = nextInputByte();
				bitCount = 8;
			}
			// Bits are taken least significant first. A leaf is stored as a negative short, which
			// ends the loop.
			node = tree[node + (bits & 1)];
			bits >>>= 1;
			bitCount--;
		}
		// Strips the 0x8000 leaf flag, leaving the symbol.
		return node & 0xfff;
	}

	/** Takes the next input byte, asking the source for more input while none is left. */
	private int nextInputByte() throws IOException {
		// Loops until owner has made input available; consumed counts the bytes consumed in this
		// request.
		while (inPos >= inLimit) {
			owner.refill(true);
		}
		consumed++;
		return buffer[inPos++] & 0xff;
	}

	private int readBits(int count) throws IOException {
		int value = 0;
		for (int i = 0; i < count; i++) {
			if (bitCount == 0) {
				bits = nextInputByte();
				bitCount = 8;
			}
			value |= (bits & 1) << i;
			bits >>>= 1;
			bitCount--;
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

	public final Hashtable takeTable(boolean c) {
		Hashtable result = table;
		if (c) {
			table = null;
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
	public final MultiModeStream detach(MultiModeStream other) {
		// Removing the head detaches it and returns its successor as the new head. A stream not in
		// the list leaves the list unchanged.
		if (other == this) {
			MultiModeStream first = next;
			next = null;
			return first;
		}
		for (MultiModeStream node = this; node.next != null; node = node.next) {
			if (node.next == other) {
				node.next = other.next;
				other.next = null;
				break;
			}
		}
		return this;
	}

	public final void clearOwner() {
		owner = null;
	}

	public final void clearObjects() {
		objects = null;
		ints = null;
	}

	public final boolean hasNoObjects() {
		return objects == null;
	}

	public final boolean isIntFlagSet() {
		return ints[46] != 0;
	}

	public final void close() {
		try {
			if (mode == 3) {
				super.close();
				return;
			}
			if (this.mode == 2) {
				super.close();
				return;
			}
			if (this.mode == 1) {
				// Mode 1 passes the stream to Engine instead of closing it.
				Engine.close(this, false);
				return;
			}
			if (this.mode == -1) {
				super.close();
				return;
			}
			// Mode 0 closes the entry reader and drops it.
			this.dataIn.close();
			this.dataIn = null;
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}
	}

	public final void setFlag() {
		ints[46] = 1;
	}

	/**
	 * Completes a mode 1 fill. A null scratch is what the waiting read treats as done, with count as the
	 * byte count.
	 */
	public synchronized final void setCount(int ret) {
		count = ret;
		scratch = null;
		notifyAll();
	}

	public final void setLimit(int total) {
		// After this, a mode 1 read returns -1 if markEof was called and throws otherwise.
		interrupted = true;
		inLimit = total;
	}

	public final void addConsumed(int n) {
		consumed += n;
	}

	public final boolean isOwnerReady() {
		return owner.connected;
	}

	public final void markStartTime() {
		startTime = System.currentTimeMillis();
	}

	public final int elapsedMillis() {
		return (int) (System.currentTimeMillis() - startTime);
	}

	public final int read() throws IOException {
		if (this.mode == 3) {
			return input.read();
		}
		if (this.mode == 2) {
			// Refills when the buffer is used up; bitCount and bits index into scratch. bits stays -1
			// after the end, so each later call asks the stream again.
			if (bitCount >= bits) {
				bits = input.read(scratch);
				if (bits == -1) {
					return -1;
				}
				bitCount = 0;
			}
			return scratch[bitCount++] & 255;
		}
		if (this.mode == 1) {
			return this.read(buffer, 0, 1) < 0 ? -1 : buffer[0] & 255;
		}
		if (this.mode == -1) {
			// Inflates one byte, then returns the last byte written to the window, or -1 when none
			// was.
			if (this.read(null, 0, 1) <= 0) {
				return -1;
			}
			return window[windowPos - 1] & 255;
		}
		// Never reads past the entry length.
		if (position == state) {
			return -1;
		}
		int c = dataIn.read();
		if (c == -1) {
			return -1;
		}
		position++;
		return c;
	}

	private int readOrEof() throws IOException {
		int c = input.read();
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
			if (mode == 3) {
				return -1;
			}
			// Returns -1 when fewer than 8 bytes of the entry remain; mode 3 always returns -1.
			if (position + 8 > state) {
				return -1;
			}
			position += 8;
			return dataIn.readLong();
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}
	}

	public final int skipBytes(int n) throws IOException {
		return (int) skip(n);
	}

	public final void readFully(byte[] b, int off, int len) throws IOException {
		for (int n; len > 0; off += n, len -= n) {
			if ((n = input.read(b, off, len)) < 0) {
				throw new EOFException();
			}
		}
	}

	public final int readUnsignedByte() throws IOException {
		return readOrEof();
	}

	public final int readInt() throws IOException {
		if (mode == 3) {
			return readVarInt();
		}
		// Mode 3 reads a varint; other modes read 4 bytes bounded by the entry length.
		if (position + 4 > state) {
			return -1;
		}
		position += 4;
		return dataIn.readInt();
	}

	public final int readUnsignedShort() throws IOException {
		return readVarInt();
	}

	// === Read interface methods ===
	public final int read(byte[] bs, int off, int len) throws IOException {
		if (mode == 3 || mode == 2) {
			// Modes 2 and 3 use InputStream's default, which is built on single-byte read().
			return super.read(bs, off, len);
		}
		if (mode == 1) {
			// hand the buffer to the Engine and wait for it to be filled
			inPos = off;
			count = len;
			scratch = bs;
			Engine.wake(this);
			while (true) {
				Engine src;
				if ((src = owner) != null) {
					src.fill(this);
				}
				if (interrupted) {
					if (eofReached) {
						return -1;
					}
					throw new IOException();
				}
				if (scratch == null) {
					// A completed fill of zero bytes starts the read again.
					if (count == 0) {
						return read(bs, off, len);
					}
					return count;
				}
				Engine.waitOn(this, 1000);
			}
		}
		if (mode == -1) {
			// consumed counts only the input bytes consumed by this request.
			consumed = 0;
			// Once the window is full, output restarts at 0. A request never spans the wrap, so
			// one read returns at most the bytes up to the window end.
			if (windowPos == position) {
				windowPos = 0;
			}
			int available = position - windowPos;
			int wanted = len < available ? len : available;
			windowLimit = windowPos + wanted;
			int start = windowPos;
			// Runs only while input is buffered, or bits or a back-reference that decode without it.
			// Cases 0, 1 and 2 fall through into the decoding case of the same block type.
			inflate: while (windowLimit != windowPos && (inPos < inLimit || bitCount != 0 || pending > 0 && state != 3)) {
				// states: 0 stored, 1 fixed, 2 dynamic, 3-5 decoding them, 6 block header, 7 done
				switch (state) {
					case 0: {
						// Stored blocks start on a byte boundary, so leftover bits are dropped.
						// LEN is kept, and NLEN is read and discarded.
						bitCount = 0;
						pending = readBits(16);
						readBits(16);
						state = 3;
					}
					case 3:
						while (pending > 0) {
							pending--;
							window[windowPos++] = (byte) nextInputByte();
							if (windowLimit == windowPos) {
								break inflate;
							}
						}
						break;
					case 1: {
						int i;
						for (i = 0; i < 144; i++) {
							scratch[i] = 8;
						}
						for (; i < 256; i++) {
							scratch[i] = 9;
						}
						for (; i < 280; i++) {
							scratch[i] = 7;
						}
						for (; i < 288; i++) {
							scratch[i] = 8;
						}
						buildTree(scratch, 288, litLenTable);
						for (int k = 0; k < 32; k++) {
							scratch[k] = 5;
						}
						buildTree(scratch, 32, distTable);
						state = 4;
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
							scratch[index] = k < lenCount ? (byte) readBits(3) : (byte) 0;
						}
						// 19 symbols need 2 × 18 = 36 tree entries.
						short[] lenTree = new short[36];
						buildTree(scratch, 19, lenTree);
						buildTree(readCodeLengths(lenTree, litCount), litCount, litLenTable);
						buildTree(readCodeLengths(lenTree, distCount), distCount, distTable);
						state = 5;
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
				if (count == 1) {
					state = 7;
					break;
				}
				// Next header: a 1-bit last-block flag, then a 2-bit block type (0 stored, 1
				// fixed, 2 dynamic).
				count = readBits(1);
				state = readBits(2);
			}
			if (bs != null) {
				System.arraycopy(window, start, bs, off, windowPos - start);
			}
			return windowPos - start;
		}
		// A zero-length request at the end returns 0 rather than -1.
		if (position == state && len > 0) {
			return -1;
		}
		// Never reads past the entry length.
		int read = dataIn.read(bs, off, Math.min(len, state - position));
		position += read;
		return read;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("w");
		// Fresh zeroed tables make the next inflater constructor refill them.
		LENGTH_BASE = new int[29];
		DIST_BASE = new int[30];
	}

	public static void staticSuperCleaningRoutine() {
		// staticClinitSuperClone must run before another inflater is constructed, because the
		// constructor reads DIST_BASE.
		LENGTH_BASE = null;
		DIST_BASE = null;
	}

	/** Rethrows a checked exception from a method that does not declare it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original exception is thrown unchanged; the return
		// type only lets callers write throw.
		throw (T) thrown;
	}
}

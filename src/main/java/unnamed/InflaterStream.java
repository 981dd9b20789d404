/*
 * An InputStream and DataInput whose behavior is set by the constructor through mode. Mode -1
 * inflates deflate data from buffers given by setInput into a caller-supplied window. Mode 1 posts
 * reads to an Engine and waits for setCount, mode 2 buffers an underlying stream, and mode 3 reads
 * variable-length integers from one. The no-argument form, used by open, reads one bounded entry
 * of the Engine resource pack. Several fields change role by mode: for example, state is the
 * inflater's block state or the entry length. Streams can also be chained through next.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import multime.MultiME;

public final class InflaterStream extends InputStream implements DataInput {
    public Engine owner;
    /**
     * In mode 1 this is the requested and then the delivered byte count; in mode -1 it is the
     * last-block bit of the current block.
     */
    public int count;
    /**
     * Code-length scratch in mode -1, read buffer in mode 2, and in mode 1 the caller's
     * destination, which setCount clears once it is filled.
     */
    public byte[] scratch;
    public int[] ints;
    public boolean interrupted;
    public int mode;
    public Hashtable table;
    public Object[] objects;
    public long startTime;
    /**
     * Link of a singly linked list that detach edits.
     */
    public InflaterStream next;
    /**
     * Compressed bytes taken by nextInputByte since the start of the current mode -1 read;
     * addConsumed adds to it.
     */
    public int consumed;
    public DataInputStream dataIn;
    public boolean eofReached;
    public InputStream input;

    // inflater
    public int bits, bitCount, inPos, inLimit;
    /**
     * LENGTH_BASE[k] is the shortest match for length symbol 257 + k; DIST_BASE[d] is the smallest
     * distance for distance symbol d.
     */
    public static int[] LENGTH_BASE;
    public static int[] DIST_BASE;
    /**
     * Decode trees are stored as pairs of shorts: entry node + bit holds the index of the next
     * pair or, with bit 15 set, a leaf symbol; 574 and 62 equal 2 * (n - 1) for 288 and 32
     * symbols.
     */
    public short[] litLenTable;
    public short[] distTable;
    /**
     * buffer holds compressed input between inPos and inLimit; window is both the output and the
     * back-reference history.
     */
    public byte[] buffer, window;
    /**
     * pending is the number of bytes still to copy, either of a stored block (state 3) or of a
     * back-reference starting at copyPos.
     */
    public int pending, copyPos, state;
    /**
     * windowPos is the next write index and windowLimit is where this read stops; position is the
     * window length in mode -1 and the bytes read so far in resource mode.
     */
    public int windowPos, windowLimit, position;

    static {
        MultiME.classLoaded("br");
        LENGTH_BASE = new int[29];
        DIST_BASE = new int[30];
    }

    /**
     * Decodes a Huffman block into the window. It returns false on end-of-block symbol 256, or
     * true once windowLimit is reached, leaving any unfinished copy in pending.
     */
    private boolean inflateBlock() throws IOException {
        // Finishes a back-reference cut off by the previous read before decoding new symbols.
        if (pending > 0 && drainWindow()) return true;
        for (int t; (t = decodeSymbol(litLenTable)) != 256; ) {
            if (t > 256) {
                int len = t - 257;
                if (len >= LENGTH_BASE.length) throw new IOException();
                pending = LENGTH_BASE[len];
                // Symbols 265 to 284 carry (len >> 2) - 1 extra bits: len 8 has base 11 and one
                // bit, giving 11 or 12. Len 28 is exactly 258.
                if (len > 7 && len != 28) pending += readBits((len >> 2) - 1);
                t = decodeSymbol(distTable);
                if (t >= DIST_BASE.length) throw new IOException();
                int dist = DIST_BASE[t];
                // Codes above 3 carry (t >> 1) - 1 extra bits; code 4 has base 5 and one bit, so 5
                // or 6.
                if (t > 3) dist += readBits((t >> 1) - 1);
                if (dist > window.length) throw new IOException();
                copyPos = windowPos - dist;
                // The history is circular, so a distance reaching before index 0 wraps to the end
                // of the window.
                if (copyPos < 0) copyPos += window.length;
                if (drainWindow()) return true;
            } else window[windowPos++] = (byte) t;
            if (windowLimit == windowPos) return true;
        }
        return false;
    }

    /**
     * Copies one byte at a time, so a distance shorter than the length repeats recent output:
     * distance 1 and length 4 write the last byte four times. Returns true when the limit is hit.
     */
    private boolean drainWindow() {
        while (pending-- > 0) {
            window[windowPos++] = window[copyPos++];
            if (copyPos == window.length) copyPos = 0;
            if (windowLimit == windowPos) return true;
        }
        return false;
    }

    /**
     * The given array is both output and history, and its length is where windowPos wraps.
     */
    public InflaterStream(byte[] window) {
        mode = -1;
        state = 6;
        litLenTable = new short[574];
        distTable = new short[62];
        scratch = new byte[288];
        this.window = window;
        position = window.length;

        // the base tables are shared by all instances and filled once
        if (DIST_BASE[0] == 0) {
            DIST_BASE[0] = 1;
            DIST_BASE[1] = 2;
            for (int i = 1; i < 29; i++)
                DIST_BASE[i + 1] = (1 << (i >> 1)) + (1 << ((i - 1) >> 1)) + 1;

            for (int i = 0, len = 3; i < 28; i++) {
                LENGTH_BASE[i] = len;
                // The step is 1 for the first eight codes and then doubles every four: 3 to 10,
                // then 11, 13, 15, 17, then 19, 23, and so on.
                len += i < 8 ? 1 : 1 << ((i - 4) >> 2);
            }
            // The last symbol is set to 258 instead of following the progression.
            LENGTH_BASE[28] = 258;
        }
    }

    public InflaterStream(int size) {
        // The window is 32768 bytes, the farthest a deflate distance can reach.
        this(new byte[32768]);
    }

    public InflaterStream(InputStream input) {
        mode = 2;
        this.input = input;
        scratch = new byte[1024];
    }

    /**
     * Moves the Hashtable out of objects[9] into table, and clears ints[46], the flag read by
     * isIntFlagSet and set by setFlag.
     */
    public InflaterStream(Object[] objects, int[] ints) {
        mode = 1;
        buffer = new byte[1];
        this.objects = objects;
        this.ints = ints;
        ints[46] = 0;
        table = (Hashtable) objects[9];
        objects[9] = null;
    }

    public InflaterStream(InputStream input, int x) {
        mode = 3;
        this.input = input;
    }

    /**
     * limit is a length, so inLimit is an end index: pos 10 and limit 5 cover bytes 10 to 14.
     */
    public final void setInput(byte[] input, int pos, int limit) {
        buffer = input;
        inPos = pos;
        inLimit = pos + limit;
    }

    public final void markEof() {
        eofReached = true;
    }

    public final void setOwner(Engine owner, int flags) {
        this.owner = owner;
        bitCount = flags;
    }

    public InflaterStream() {
    }

    public final boolean readBoolean() throws IOException {
        return readRawByte() != 0;
    }

    public final byte readByte() throws IOException {
        return (byte) readRawByte();
    }

    // 7 bits per byte, most significant group first; the high bit marks that another byte follows
    private int readVarInt() throws IOException {
        int b = readRawByte();
        int value = b & 0x7F;
        // Bytes 0x81 0x05 give 1 << 7 | 5 = 133; input ending partway through a number throws
        // EOFException.
        while ((b & 0x80) != 0) {
            b = readRawByte();
            value = value << 7 | b & 0x7F;
        }
        return value;
    }

    public final short readShort() throws IOException {
        return (short) readVarInt();
    }

    /**
     * Skips a header whose length is its first short, reads the entry count, and moves dataIn to
     * entry ref (the low 15 bits of defaultSize). The skip is the rest of the size table plus the
     * earlier entries. With sizes 20, 30, 40 and ref 1 it is 8 + 16 = 24 bytes: one table int and
     * entry 0. state receives the entry's size, so reads stop at its end.
     */
    public static InflaterStream open(int defaultSize) throws IOException {
        InflaterStream in = new InflaterStream();
        int ref = defaultSize & 0x7FFF;
        in.dataIn = new DataInputStream(new ByteArrayInputStream(Engine.resourcePack()));
        Engine.skipFully(in.dataIn, in.dataIn.readShort());
        defaultSize = (in.dataIn.readShort() << 2) - 4;
        for (int i = 0; i < ref; i++) defaultSize += in.dataIn.readInt() - 4;
        in.state = in.dataIn.readInt();
        Engine.skipFully(in.dataIn, defaultSize);
        return in;
    }

    public final int readByteRaw() throws IOException {
        // position counts bytes taken from the entry, so equality with state means the entry is
        // used up.
        if (position == this.state) return -1;
        position++;
        return dataIn.readUnsignedByte();
    }

    public final int skipRaw(int pos) throws IOException {
        // Clamped to the bytes left in the entry; the return value is the count actually skipped.
        pos = Math.min(pos, this.state - position);
        Engine.skipFully(dataIn, pos);
        position += pos;
        return pos;
    }

    public final int readShortRaw() throws IOException {
        if (position + 2 > this.state) return -1;
        position += 2;
        return dataIn.readUnsignedShort();
    }

    // inflater
    private int decodeSymbol(short[] table) throws IOException {
        // Walks from the root pair, using the low bit of each byte first, until it reaches a
        // negative entry, a leaf with bit 15 set, whose low 12 bits are the symbol.
        int node = 0;
        while (node >= 0) {
            if (bitCount == 0) {
                bits = nextInputByte();
                bitCount = 8;
            }
            node = table[node + (bits & 1)];
            bits >>>= 1;
            bitCount--;
        }
        return node & 0xFFF;
    }

    private int nextInputByte() throws IOException {
        // Loops on owner.refill(true) until a byte is available, so owner must be set while inflating.
        while (inPos >= inLimit) {
            owner.refill(true);
        }
        // Counts each compressed byte taken; the count is reset at every mode -1 read.
        consumed++;
        return buffer[inPos++] & 0xFF;
    }

    private int readBits(int count) throws IOException {
        int v = 0;
        for (int i = 0; i < count; i++) {
            if (bitCount == 0) {
                bits = nextInputByte();
                bitCount = 8;
            }
            // Extra bits are little-endian: the first bit read becomes bit 0, so bits 1, 0, 1 give
            // 5.
            v |= (bits & 1) << i;
            bits >>>= 1;
            bitCount--;
        }
        return v;
    }

    /**
     * Expands run codes: 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10 zeros, and
     * 18 writes 11 to 138 zeros. A 16 with no previous length, or a run past count, throws
     * IOException.
     */
    private byte[] readCodeLengths(short[] table, int count) throws IOException {
        byte[] codeLengths = new byte[count];
        int len, repeat, i = 0;
        while (i < count) {
            if ((len = decodeSymbol(table)) < 16)
                codeLengths[i++] = (byte) len;
            else {
                // For 18 this is 7 bits plus 11, so 127 gives 138.
                repeat = readBits(len == 18 ? 7 : len - 14) + 3;
                if (len == 18) repeat += 8;
                if ((len == 16 && i == 0) || repeat > count - i) throw new IOException();
                byte v = len > 16 ? 0 : codeLengths[i - 1];
                while (repeat-- > 0) codeLengths[i++] = v;
            }
        }
        return codeLengths;
    }

    public final Hashtable takeTable(boolean takeOwnership) {
        Hashtable retval = table;
        if (takeOwnership) table = null;
        return retval;
    }

    /**
     * Builds a canonical Huffman tree. Codes are handed out by length and then by symbol, each one
     * above the last and shifted left as the length grows. Each code is walked from its top bit,
     * and child pairs are created from index 2 upward. For lengths 1, 2, 2, symbols 0, 1, 2 get 0,
     * 10, 11: table[0] is leaf 0, and table[1] points to pair 2, which holds leaves 1 and 2.
     */
    private static void buildTable(byte[] codeLengths, int count, short[] table) {
        // Zero marks an empty child slot, so the old tree must be wiped.
        for (int i = 0; i < table.length; i++) table[i] = 0;
        int nextSymbol = 2;
        for (int code = 0, bits = 1; bits <= 16; bits++) {
            for (int i = 0; i < count; i++) {
                if (codeLengths[i] != bits) continue;
                int node = 0;
                for (int mask = bits - 1; mask >= 0; mask--) {
                    if ((code & 1 << mask) != 0) node++;
                    // The last bit selects the leaf slot itself, so no pair is created for it.
                    if (mask == 0) break;
                    if (table[node] != 0) node = table[node];
                    else {
                        table[node] = (short) nextSymbol;
                        node = nextSymbol;
                        nextSymbol += 2;
                    }
                }
                table[node] = (short) (i | 0x8000);
                code++;
            }
            code <<= 1;
        }
    }

    /**
     * Unlinks search from the list that starts here and returns the head: next when search is
     * this, otherwise this. If search is not in the list, nothing changes.
     */
    public final InflaterStream detach(InflaterStream search) {
        if (search == this) {
            InflaterStream first = next;
            next = null;
            return first;
        }
        for (InflaterStream c = this; c.next != null; c = c.next) {
            if (c.next == search) {
                c.next = search.next;
                search.next = null;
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
            // Mode 1 hands closing to Engine.close, resource mode closes and drops dataIn, and the
            // other modes use InputStream.close.
            if (mode != 3) {
                if (mode == 2) super.close();
                else if (mode == 1) Engine.close(this, false);
                else if (mode == -1) super.close();
                else {
                    dataIn.close();
                    dataIn = null;
                }
            } else super.close();
        } catch (Throwable t) {
            // Lets a checked exception through although close declares none.
            throw sneakyThrow(t);
        }
    }

    public final void setFlag() {
        ints[46] = 1;
    }

    /**
     * Signals a mode 1 delivery: the read loop sees scratch become null, and notifyAll wakes
     * threads waiting on this object.
     */
    public final synchronized void setCount(int value) {
        count = value;
        scratch = null;
        notifyAll();
    }

    public final void setLimit(int limit) {
        // Ends a mode 1 read wait: the loop then returns -1 if markEof was called, or otherwise
        // throws IOException.
        interrupted = true;
        inLimit = limit;
    }

    public final void addConsumed(int c) {
        consumed += c;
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
        int is;
        if (mode != 3) {
            if (mode == 2) {
                // bits stays -1 after the end, so each later call asks input again.
                if (bitCount >= bits) {
                    if ((bits = input.read(scratch)) == -1) return -1;
                    bitCount = 0;
                }
                return scratch[bitCount++] & 0xff;
            } else if (mode == 1) {
                // Mode 1 goes through the bulk read using the one-byte buffer.
                if (read(buffer, 0, 1) < 0) return -1;
                return buffer[0] & 0xFF;
            } else if (mode == -1) {
                // With no byte inflated the end is reached; else it sits right before windowPos.
                if (read(null, 0, 1) <= 0) return -1;
                return window[windowPos - 1] & 0xFF;
            } else if (position == this.state || (is = dataIn.read()) == -1) return -1;
            else {
                position++;
                return is;
            }
        } else return input.read();
    }

    private int readRawByte() throws IOException {
        int is;
        if ((is = input.read()) == -1) throw new EOFException();
        return is;
    }

    public final void readFully(byte[] a) throws IOException {
        readFully(a, 0, a.length);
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
            if (mode != 3) {
                // Returns -1 when fewer than 8 bytes remain in the entry.
                if (position + 8 > this.state) return -1;
                position += 8;
                return dataIn.readLong();
            } else return -1;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final int skipBytes(int n) throws IOException {
        return (int) skip(n);
    }

    public final void readFully(byte[] b, int off, int len) throws IOException {
        // Loops because input.read may return fewer bytes than were asked for.
        for (int n; len > 0; off += n, len -= n)
            if ((n = input.read(b, off, len)) < 0) throw new EOFException();
    }

    public final int readUnsignedByte() throws IOException {
        return readRawByte();
    }

    public final int readInt() throws IOException {
        if (mode != 3) {
            // Resource mode reads a fixed 4-byte int within the entry; mode 3 reads the
            // variable-length form instead.
            if (position + 4 > this.state) return -1;
            position += 4;
            return dataIn.readInt();
        } else {
            return readVarInt();
        }
    }

    public final int readUnsignedShort() throws IOException {
        return readVarInt();
    }

    public final int read(byte[] dest, int i, int len) throws IOException {
        if (mode != 3) {
            if (mode != 2)
                if (mode != 1)
                    if (mode != -1) {
                        // Resource mode: the count is cut to the bytes left in the entry.
                        if (position == state && len > 0) return -1;
                        else {
                            len = dataIn.read(dest, i, Math.min(len, this.state - position));
                            position += len;
                            return len;
                        }
                    } else {
                        int initial;
                        // Reset so consumed reports only the input this call uses.
                        consumed = 0;
                        // A full window restarts writing at 0; the older bytes then serve only as
                        // history.
                        if (windowPos == position) windowPos = 0;
                        // A read never crosses the end of the window: with 32768 bytes, windowPos
                        // 32760 and len 100, it produces at most 8.
                        len = (position - windowPos) < len ? (position - windowPos) : len;
                        windowLimit = windowPos + len;
                        initial = windowPos;
                        // state 0-2: block header read (stored, fixed, dynamic); 3-5: inside such a block;
                        // 6: before the first block header; 7: last block finished
                        inflate:
                        while (windowLimit != windowPos) {
                            // With no input left and nothing buffered that decodes without it (bits,
                            // or a back-reference still to copy), the bytes produced so far are
                            // returned, possibly 0.
                            if (inPos >= inLimit && bitCount == 0 && (pending <= 0 || state == 3))
                                break inflate;
                            switch (state) {
                                case 0: {
                                    // A stored block starts on a byte boundary, so the unread bits
                                    // of the current byte are dropped.
                                    bitCount = 0;
                                    // pending becomes the stored block's byte count.
                                    pending = readBits(16);
                                    // one's complement of the length, not checked
                                    readBits(16);
                                    state = 3;
                                }
                                case 3: {
                                    // Stored bytes copy straight from input; a full window leaves
                                    // the remainder in pending for the next call.
                                    while (pending > 0) {
                                        pending--;
                                        window[windowPos++] = (byte) nextInputByte();
                                        if (windowLimit == windowPos) break inflate;
                                    }
                                    break;
                                }
                                case 1: {
                                    int sym;
                                    // Fixed codes use lengths 8, 9, 7, 8 for literal ranges split
                                    // at 144, 256 and 280, and 5 for all 32 distances; the case
                                    // then falls through to decode.
                                    for (sym = 0; sym < 144; sym++) scratch[sym] = 8;
                                    for (; sym < 256; sym++) scratch[sym] = 9;
                                    for (; sym < 280; sym++) scratch[sym] = 7;
                                    for (; sym < 288; sym++) scratch[sym] = 8;
                                    buildTable(scratch, 288, litLenTable);
                                    for (sym = 0; sym < 32; sym++) scratch[sym] = 5;
                                    buildTable(scratch, 32, distTable);
                                    state = 4;
                                }
                                case 4:
                                    if (inflateBlock()) break inflate;
                                    break;
                                case 2:
                                    // Dynamic header: 257 to 288 literal/length codes, 1 to 32
                                    // distance codes and 4 to 19 code-length codes.
                                    int litCnt = readBits(5) + 257;
                                    int distCnt = readBits(5) + 1;
                                    int blCnt = readBits(4) + 4;
                                    for (int n = 0; n < 19; n++) {
                                        int idx;
                                        // Code-length lengths arrive in the order 16, 17, 18, 0,
                                        // 8, 7, 9, 6, 10, ...: n 4 maps to 8 and n 5 to 7. Entries
                                        // past blCnt stay 0.
                                        if (n < 3) idx = n + 16;
                                        else if (n == 3) idx = 0;
                                        else if ((n & 1) == 1) idx = 7 - ((n - 5) >>> 1);
                                        else idx = 8 + ((n - 4) >>> 1);
                                        scratch[idx] = n < blCnt ? (byte) readBits(3) : (byte) 0;
                                    }
                                    // 36 equals 2 * (19 - 1), room for a full tree over 19
                                    // symbols.
                                    short[] blTable = new short[36];
                                    buildTable(scratch, 19, blTable);
                                    buildTable(readCodeLengths(blTable, litCnt), litCnt, litLenTable);
                                    buildTable(readCodeLengths(blTable, distCnt), distCnt, distTable);
                                    state = 5;
                                case 5:
                                    if (inflateBlock()) break inflate;
                                    break;
                                case 7:
                                    // A finished last block gives 0 without touching input.
                                    return 0;
                            }
                            // State 6 matches no case and reaches this point directly. count is
                            // the last-block bit of the block just ended; otherwise the next
                            // header's final bit and type are read, and the loop dispatches on
                            // that type.
                            if (count == 1) {
                                state = 7;
                                break inflate;
                            } else {
                                count = readBits(1);
                                state = readBits(2);
                            }
                        }
                        // With a null dest, as read() passes, the bytes remain only in the window.
                        if (dest != null) System.arraycopy(window, initial, dest, i, windowPos - initial);
                        return windowPos - initial;
                    }
                else {
                    // The offset, length and destination are left in inPos, count and scratch for
                    // the Engine to fill.
                    inPos = i;
                    this.count = len;
                    scratch = dest;
                    Engine.wake(this);
                    // wait until setCount() reports the bytes delivered into dest
                    do {
                        Engine current = owner;
                        if (current != null) current.fill(this);
                        // An interrupt from setLimit is checked before any delivery; a delivery of
                        // zero bytes sends the request again.
                        if (interrupted) {
                            if (eofReached) return -1;
                            throw new IOException();
                        } else if (scratch == null) return count == 0 ? read(dest, i, len) : count;
                        else Engine.waitOn(this, 1000);
                    } while (true);
                }
            // Mode 2 falls back to InputStream.read, which calls read() for each byte; mode 3 does
            // the same below.
            return super.read(dest, i, len);
        }
        return super.read(dest, i, len);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("br");
        // Fresh zero arrays make the next mode -1 constructor refill them through its DIST_BASE[0]
        // check.
        LENGTH_BASE = new int[29];
        DIST_BASE = new int[30];
    }

    public static void staticSuperCleaningRoutine() {
        LENGTH_BASE = null;
        DIST_BASE = null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

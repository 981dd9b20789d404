/*
 * Tests InflaterStream and MultiModeStream: raw DEFLATE from java.util.zip.Deflater must inflate
 * back to its input, hand-built bit streams breaking DEFLATE rules must raise IOException, packed
 * entries and single-byte reads must end in -1, and index records must fill Slot objects in order.
 * Bits and Record build such input by hand.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;

import org.junit.Test;

public class InflaterStreamTest {
	static byte[] inflate(byte[] deflated, byte[] window) throws IOException {
		InflaterStream in = new InflaterStream(window);
		in.setInput(deflated, 0, deflated.length);
		in.setOwner(new Engine(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[5000];
		// Collects chunks until read returns 0 or less.
		for (int n; (n = in.read(b, 0, b.length)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	static byte[] deflate(byte[] data, int level) {
		// true gives raw DEFLATE with no zlib header or checksum; the whole output is expected to
		// fit one call into the input size plus 1000 bytes.
		Deflater deflater = new Deflater(level, true);
		deflater.setInput(data);
		deflater.finish();
		byte[] out = new byte[data.length + 1000];
		int n = deflater.deflate(out);
		return Arrays.copyOf(out, n);
	}

	@Test
	public void inflatesStoredFixedAndDynamicBlocks() throws IOException {
		byte[] stored = "stored block".getBytes();
		// Level 0 makes Deflater store the data; seed 3 keeps the 100000-byte text the same on
		// each run.
		assertArrayEquals(stored, inflate(deflate(stored, 0), new byte[32768]));
		byte[] fixed = "abcabcabcabc fixed".getBytes();
		assertArrayEquals(fixed, inflate(deflate(fixed, 9), new byte[32768]));
		StringBuilder text = new StringBuilder();
		Random random = new Random(3);
		String[] words = { "engine ", "request ", "gateway ", "aaaaaaaaaaaaaaaa ", "window ", "record " };
		while (text.length() < 100000) {
			text.append(words[random.nextInt(words.length)]).append(random.nextInt(50));
		}
		byte[] dynamic = text.toString().getBytes();
		assertArrayEquals(dynamic, inflate(deflate(dynamic, 9), new byte[32768]));
	}

	/** Bits in DEFLATE order: values least significant bit first, Huffman codes most significant first. */
	static class Bits {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		/**
		 * bits is the byte being filled from bit 0 up and count its filled bits; at 8 the byte
		 * goes to out.
		 */
		int bits, count;

		Bits value(int v, int n) {
			for (int i = 0; i < n; i++) {
				bits |= (v >> i & 1) << count;
				if (++count == 8) {
					out.write(bits);
					bits = count = 0;
				}
			}
			return this;
		}

		/**
		 * Sends the n bits of c from the highest down, the order Huffman codes are packed in.
		 */
		Bits code(int c, int n) {
			for (int i = n - 1; i >= 0; i--) {
				value(c >> i & 1, 1);
			}
			return this;
		}

		byte[] bytes() {
			// 64 zero bits flush a partial byte and add eight zero bytes.
			value(0, 64);
			return out.toByteArray();
		}
	}

	/**
	 * A clean inflate fails with accepted; an exception other than IOException propagates and
	 * fails the test.
	 */
	static void assertRejected(Bits input, int window) {
		try {
			inflate(input.bytes(), new byte[window]);
			fail("accepted");
		} catch (IOException expected) {
		}
	}

	/**
	 * Each case opens with BFINAL 1 and BTYPE 1 (fixed) or 2 (dynamic). In fixed blocks 0xC0 plus
	 * n is length symbol 280 plus n, 0x30 plus a byte is that literal, 7-bit code 1 is symbol 257
	 * (length 3), and 5-bit distance code 8 covers 17 to 24 with three extra bits. The dynamic
	 * cases set HLIT, HDIST and HCLEN to 0, so four 3-bit lengths follow for symbols 16, 17, 18
	 * and 0; 18 repeats zero 11 plus its 7 extra bits times, so 127 gives 138.
	 */
	@Test
	public void rejectsInputThatBreaksDeflateRules() {
		// fixed block, length symbol 286
		assertRejected(new Bits().value(1, 1).value(1, 2).code(0xC0 + 6, 8), 32768);
		// fixed block, 'a', length 3 at distance code 30
		assertRejected(new Bits().value(1, 1).value(1, 2).code(0x30 + 'a', 8).code(1, 7).code(30, 5), 32768);
		// fixed block, 'a', length 3 at distance 17 in a 16-byte window
		assertRejected(new Bits().value(1, 1).value(1, 2).code(0x30 + 'a', 8).code(1, 7).code(8, 5).value(0, 3), 16);
		// dynamic block whose code lengths 0 and 18 have one bit each: two runs of 138 zeros pass 257
		assertRejected(new Bits().value(1, 1).value(2, 2).value(0, 5).value(0, 5).value(0, 4)
				.value(0, 3).value(0, 3).value(1, 3).value(1, 3).code(1, 1).value(127, 7).code(1, 1).value(127, 7), 32768);
		// dynamic block whose first code length is a repeat (16) of no length
		assertRejected(new Bits().value(1, 1).value(2, 2).value(0, 5).value(0, 5).value(0, 4)
				.value(1, 3).value(0, 3).value(0, 3).value(1, 3).code(1, 1).value(0, 2), 32768);
	}

	@Test
	public void readsAnEntryOfThePackedResources() throws IOException {
		InflaterStream in = InflaterStream.open(1);
		byte[] b = new byte[100];
		assertEquals(7, in.read(b, 0, b.length));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7 }, Arrays.copyOf(b, 7));
		assertEquals(-1, in.read(b, 0, b.length));

		in = InflaterStream.open(0);
		assertEquals(10, in.readByteRaw());
		// readShortRaw is big-endian: 20 and 30 give 20 << 8 | 30 = 5150; after these five bytes a
		// short read and a byte read both give -1.
		assertEquals(20 << 8 | 30, in.readShortRaw());
		assertEquals(40 << 8 | 50, in.readShortRaw());
		assertEquals(-1, in.readShortRaw());
		assertEquals(-1, in.readByteRaw());
		in = InflaterStream.open(2);
		assertEquals(-1, in.readInt());
		assertEquals(0xFF, in.readByteRaw());
		assertEquals(0xFF, MultiModeStream.open(2).readByteRaw());
		assertEquals(0xFF00, InflaterStream.open(2).readShortRaw());
		assertEquals(0xFF00, MultiModeStream.open(2).readShortRaw());
	}

	@Test
	public void singleByteReadsEndWithMinusOne() throws IOException {
		byte[] text = "hello hello hello hello".getBytes();
		InflaterStream inflater = new InflaterStream(new byte[32768]);
		MultiModeStream multiInflater = new MultiModeStream(32768);
		byte[] deflated = deflate(text, 9);
		inflater.setInput(deflated, 0, deflated.length);
		multiInflater.setInput(deflated, 0, deflated.length);
		for (byte b : text) {
			// read gives each byte as 0 to 255, hence b & 0xFF, and -1 at the end.
			assertEquals(b & 0xFF, inflater.read());
			assertEquals(b & 0xFF, multiInflater.read());
		}
		assertEquals(-1, inflater.read());
		assertEquals(-1, multiInflater.read());

		InflaterStream buffered = new InflaterStream(new ByteArrayInputStream(new byte[] { 7 }));
		MultiModeStream multiBuffered = new MultiModeStream(new ByteArrayInputStream(new byte[] { 7 }));
		assertEquals(7, buffered.read());
		assertEquals(7, multiBuffered.read());
		for (int i = 0; i < 2; i++) {
			assertEquals(-1, buffered.read());
			assertEquals(-1, multiBuffered.read());
		}

		// entry 1 is 1 to 7: after a skip of 5 only 6 and 7 are left
		InflaterStream entry = InflaterStream.open(1);
		MultiModeStream multiEntry = MultiModeStream.open(1);
		assertEquals(5, entry.skipRaw(5));
		assertEquals(5, multiEntry.skipRaw(5));
		for (int b = 6; b <= 7; b++) {
			assertEquals(b, entry.read());
			assertEquals(b, multiEntry.read());
		}
		assertEquals(-1, entry.read());
		assertEquals(-1, multiEntry.read());
	}

	/** Index records: varints of 7 bits a byte, most significant group first. */
	static class Record {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		Record varint(int v) {
			// Writes the group with 0x80 set at each of the shifts 28, 21, 14 and 7 where v >>>
			// shift is nonzero, then the low 7 bits: 300 becomes 0x82, 0x2C and 1000 becomes 0x87,
			// 0x68.
			for (int shift = 28; shift > 0; shift -= 7) {
				if (v >>> shift != 0) {
					out.write(v >>> shift & 0x7F | 0x80);
				}
			}
			out.write(v & 0x7F);
			return this;
		}

		Record raw(int... bytes) {
			for (int b : bytes) {
				out.write(b);
			}
			return this;
		}

		InflaterStream in() {
			return new InflaterStream(new ByteArrayInputStream(out.toByteArray()), 0);
		}
	}

	static InputStream trickle(byte[] bytes) {
		return new FilterInputStream(new ByteArrayInputStream(bytes)) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	@Test
	public void readsIndexRecordsAndOrdersThem() throws IOException {
		// The four slots below read this one stream in turn, each going on where the previous read
		// stopped.
		InflaterStream in = new Record().varint(5).raw(0x5B).varint(300)
				.varint(7).varint(2).varint(3).raw(9, 8, 7)
				.raw(0x8A).varint(1000).varint(3).varint(4).varint(10).varint(6)
				.varint(77).raw(1, 2, 3, 4).in();
		Slot three = new Slot(0, 0, 0), two = new Slot(0, 0), one = new Slot(0), other = new Slot();
		assertEquals(105, three.read(in, 100));
		assertEquals(3, three.type);
		assertFalse(three.leaf);
		assertEquals(5, three.flags);
		assertEquals(300, three.auxiliary);
		assertEquals(112, two.read(in, 105));
		assertArrayEquals(new byte[] { 9, 8, 7 }, two.contentOrRef);
		assertEquals(116, one.read(in, 112));
		// These are 112 plus the running sums of the varints 4, 10 and 6.
		assertArrayEquals(new int[] { 116, 126, 132 }, one.childKeys);
		assertEquals(1000, one.primary);
		assertFalse(one.leaf);
		assertFalse(one.altLeaf);
		assertEquals(2, one.flags);
		assertEquals(0, other.read(in, 116));
		assertEquals(77, other.primary);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, other.contentOrRef);
		// a source that hands over one byte a call still fills the record
		byte[] record = new Record().varint(77).raw(1, 2, 3, 4).out.toByteArray();
		assertEquals(0, new Slot().read(new InflaterStream(trickle(record), 0), 0));
		assertEquals(0, new Slot().read(new MultiModeStream(trickle(record), 0), 0));

		try {
			new Slot(0).read(new Record().raw(0).varint(1).varint(0).in(), 0);
			fail("count 0 accepted");
		} catch (IOException expected) {
		}

		assertTrue(three.compare(two) < 0);
		assertTrue(two.compare(three) > 0);
		// sameKey is built with 112, the value two.read returned; two must still order before it.
		Slot sameKey = new Slot(112, (byte) 0, true, (byte) 0, 0);
		assertTrue(two.compare(sameKey) < 0);
		assertEquals(0, one.compare(new Slot(0)));
	}
}

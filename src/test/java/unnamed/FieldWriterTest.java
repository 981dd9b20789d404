/*
 * Checks FieldWriter's bytes: each field starts with its four-character tag, 0x1FF keeps only its
 * low byte 0xFF, and ints go out most significant byte first.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

public class FieldWriterTest {
	@Test
	public void writesTaggedFields() throws IOException {
		FieldWriter fields = new FieldWriter();
		fields.writeBytesField("xhth", new byte[] { 7, 8 }).writeByteField("xhwh", 0x1FF).writeIntField("abcd", 0x01020304);
		assertArrayEquals(new byte[] { 'x', 'h', 't', 'h', 0, 2, 7, 8, 'x', 'h', 'w', 'h', 2, (byte) 0xFF,
				'a', 'b', 'c', 'd', 3, 1, 2, 3, 4 }, fields.toByteArray());

		byte[] data = new byte[300];
		data[299] = 9;
		byte[] b = new FieldWriter().writeBytesField("long", data).toByteArray();
		assertEquals(4 + 5 + 300, b.length);
		// 300 is 0x012C, so after the byte 1 it appears as 0, 0, 1, 44; the tag, these five bytes
		// and the data make 309.
		assertArrayEquals(new byte[] { 'l', 'o', 'n', 'g', 1, 0, 0, 1, 44 }, java.util.Arrays.copyOf(b, 9));
		assertEquals(9, b[b.length - 1]);
	}
}

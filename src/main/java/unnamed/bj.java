package unnamed;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

/**
 * The engine. Its instances play the roles the other classes need: the screen (o_4), the record
 * store (f_3), the dispatcher (h_4), the value heap (i_5) and a connection to the content gateway.
 */
public class bj {
	public static bj o_4;
	public static int p_4;
	public static int q_4;
	public static bj f_3;
	/** usable heap estimate, set by x.I_33 */
	public static long Code_16;
	/** cap of the heap probe, in 8 KB blocks */
	public static int by = 128;
	/** running requests by id */
	public static Hashtable B_8 = new Hashtable();
	public static bj h_4 = new bj(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	public static bj i_5 = new bj(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	private static Hashtable registrations = new Hashtable();
	private static Hashtable mailboxes = new Hashtable();
	private static byte[] pack;
	/** open connection streams, linked through next */
	private static InflaterStream streams;

	// screen
	private int width, height;
	private bj screen;

	// dispatcher: the thread holding the engine lock
	private Thread holder;

	// value heap: handle h is entry h - 1, a String or {0 array / 1 buffer, first index, length}
	private Vector entries = new Vector();
	private Vector pushed = new Vector();
	private Object[] slots = new Object[0];
	private byte[] bytes = new byte[0];
	private int slotsUsed, bytesUsed, array, buffer;
	private Object value;

	// connection
	public volatile boolean am_2;
	private InflaterStream stream, inflater;
	private volatile Socket socket;
	private volatile boolean closed;
	private InputStream in;
	private byte[] input;

	static {
		MultiME.classLoaded("bj");
	}

	public bj(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l) {
	}

	public bj(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l,
			int m, int n) {
	}

	public bj(bj screen) {
		this.screen = screen;
	}

	// === start ===
	public static bj B_2() {
		bj screen = new bj(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		screen.width = MainApp.display.getWidth();
		screen.height = MainApp.display.getHeight();
		return screen;
	}

	public final int a_4() {
		return width;
	}

	public final int b_4() {
		return height;
	}

	public final void l_2() {
		x.I_33();
		MainApp.ready = true;
	}

	// === packed resources ===
	public static byte[] Code_30() throws IOException {
		if (pack == null) {
			InputStream in = bj.class.getResourceAsStream("/resources.pak");
			try {
				pack = in.readAllBytes();
			} finally {
				in.close();
			}
		}
		return pack;
	}

	/** Skips exactly n bytes of in. */
	public static void Code(InputStream in, int n) throws IOException {
		while (n > 0) {
			long k = in.skip(n);
			if (k <= 0) {
				if (in.read() < 0) {
					throw new EOFException();
				}
				k = 1;
			}
			n -= k;
		}
	}

	// === record store ===
	public static String I_12(int kind) {
		return "store" + kind;
	}

	public static String Code(int kind, String name) {
		return kind + "-" + name;
	}

	/** Writes the bytes as the file rms/store/name, rms being the system property rms. */
	public final void Code(String store, String name, byte[] b, int off, int len) throws IOException {
		File dir = new File(System.getProperty("rms", "rms"), store);
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		try {
			out.write(b, off, len);
		} finally {
			out.close();
		}
	}

	// === clients ===
	public static synchronized Integer Code(Integer clientId) {
		Integer n = (Integer) registrations.get(clientId);
		if (n == null) {
			mailboxes.put(clientId, new Vector());
		}
		registrations.put(clientId, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
		return clientId;
	}

	public static Object Code_40(Integer key) {
		return mailboxes.get(key);
	}

	public static synchronized void I(Integer key) {
		int n = ((Integer) registrations.get(key)).intValue() - 1;
		if (n > 0) {
			registrations.put(key, Integer.valueOf(n));
		} else {
			registrations.remove(key);
			mailboxes.remove(key);
		}
	}

	// === dispatch ===
	public final synchronized void n_2() {
		Thread current = Thread.currentThread();
		while (holder != null && holder != current) {
			try {
				wait();
			} catch (InterruptedException ex) {
			}
		}
		holder = current;
	}

	/** Releases the engine lock; a thread that does not hold it leaves it as it is. */
	public final synchronized void o_2() {
		if (holder != Thread.currentThread()) {
			return;
		}
		i_5.entries.removeAllElements();
		i_5.pushed.removeAllElements();
		i_5.slotsUsed = 0;
		i_5.bytesUsed = 0;
		holder = null;
		notifyAll();
	}

	/** Posts the stage and the values pushed since n_2 to the mailbox, then releases the lock. */
	public final void I_11(Object mailbox, int stage) {
		Object[] event = new Object[i_5.pushed.size() + 1];
		event[0] = Integer.valueOf(stage);
		for (int k = 1; k < event.length; k++) {
			event[k] = i_5.valueOf(((Integer) i_5.pushed.elementAt(k - 1)).intValue());
		}
		synchronized (mailbox) {
			((Vector) mailbox).addElement(event);
			mailbox.notifyAll();
		}
		o_2();
	}

	public final void c_6(Object mailbox) {
		synchronized (mailbox) {
			((Vector) mailbox).removeAllElements();
		}
	}

	// === value heap ===
	private int add(Object entry) {
		entries.addElement(entry);
		return entries.size();
	}

	/** The value of handle h as an object of its own: String, Object[], byte[] or null for 0. */
	private Object valueOf(int h) {
		Object entry = h == 0 ? null : entries.elementAt(h - 1);
		if (!(entry instanceof int[])) {
			return entry;
		}
		int[] e = (int[]) entry;
		if (e[0] == 0) {
			Object[] a = new Object[e[2]];
			System.arraycopy(slots, e[1], a, 0, e[2]);
			return a;
		}
		byte[] b = new byte[e[2]];
		System.arraycopy(bytes, e[1], b, 0, e[2]);
		return b;
	}

	public final void p(int h) {
		pushed.addElement(Integer.valueOf(h));
	}

	public final int I_20(String s) {
		return add(s);
	}

	public final int b_6(int n) {
		if (slotsUsed + n > slots.length) {
			Object[] grown = new Object[Math.max(slots.length * 2, slotsUsed + n)];
			System.arraycopy(slots, 0, grown, 0, slotsUsed);
			slots = grown;
		}
		slotsUsed += n;
		return add(new int[] { 0, slotsUsed - n, n });
	}

	public final void l(int h) {
		array = h;
	}

	public final void s(int n) {
		if (bytesUsed + n > bytes.length) {
			byte[] grown = new byte[Math.max(bytes.length * 2, bytesUsed + n)];
			System.arraycopy(bytes, 0, grown, 0, bytesUsed);
			bytes = grown;
		}
		bytesUsed += n;
		buffer = add(new int[] { 1, bytesUsed - n, n });
	}

	public final int z_2() {
		return buffer;
	}

	public static void m_3(int h) {
		i_5.value = i_5.valueOf(h);
	}

	public static Object q_2() {
		return i_5.value;
	}

	public static int p_3() {
		return i_5.array;
	}

	public static Object[] Code_47(int h) {
		return i_5.slots;
	}

	public static int d_4(int h) {
		return ((int[]) i_5.entries.elementAt(h - 1))[1];
	}

	public static byte[] I_22(int h) {
		return i_5.bytes;
	}

	public static int o_4(int h) {
		return ((int[]) i_5.entries.elementAt(h - 1))[1];
	}

	public static int s_2() {
		return i_5.buffer;
	}

	// === waiting ===
	public static void Z(Object o) {
		synchronized (o) {
			o.notifyAll();
		}
	}

	public static void Code(Object o, int ms) {
		synchronized (o) {
			try {
				o.wait(ms);
			} catch (InterruptedException ex) {
			}
		}
	}

	// === connections ===
	/** Opens a connection for the request in a and i; the stream it returns fills as data comes. */
	public static synchronized InflaterStream Code(Object[] a, int[] i) {
		InflaterStream s = new InflaterStream(a, i);
		bj connection = new bj(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		connection.stream = s;
		s.setOwner(connection, 0);
		s.next = streams;
		streams = s;
		new Worker(connection).start();
		return s;
	}

	public static bj Code_77(bj connection) {
		return connection;
	}

	public static String Code(bj connection) {
		return (String) connection.stream.objects[53];
	}

	public static int I_31(bj connection) {
		return connection.stream.ints[37];
	}

	/** Sends the request to the gateway named by the system property gateway (host:port). */
	public final void J(String url, int flag) {
		try {
			String gateway = System.getProperty("gateway");
			if (gateway == null) {
				throw new IOException("gateway not set");
			}
			int colon = gateway.lastIndexOf(':');
			socket = new Socket(gateway.substring(0, colon), Integer.parseInt(gateway.substring(colon + 1)));
			if (closed) {
				shut();
			}
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF(url);
			out.writeByte(stream.ints[29]);
			out.writeByte(flag);
			byte[] fields = (byte[]) stream.objects[44];
			out.writeInt(fields.length);
			out.write(fields);
			if ((stream.ints[29] & 2) != 0) {
				out.writeUTF((String) stream.objects[42]);
			}
			out.flush();
			in = socket.getInputStream();
			input = new byte[4096];
			inflater = new InflaterStream(0);
			inflater.setOwner(this, 0);
			am_2 = true;
		} catch (Exception ex) {
			stream.setLimit(0);
		}
		Z(stream);
	}

	/** Gives the inflater its next input from the gateway. */
	public final void e(boolean wait) throws IOException {
		int n = in.read(input);
		if (n < 0) {
			throw new EOFException();
		}
		inflater.setInput(input, 0, n);
	}

	/** Inflates into dest: the byte count, 0 at the end of the response, -1 when it fails. */
	private int pull(byte[] dest, int off, int len) {
		try {
			int n;
			while ((n = inflater.read(dest, off, len)) == 0 && inflater.state != 7) {
				try {
					e(true);
				} catch (EOFException end) {
					return 0;
				}
			}
			return n;
		} catch (IOException ex) {
			return -1;
		}
	}

	private void shut() {
		closed = true;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ex) {
		}
	}

	/** Fills the read that s is waiting on. */
	public final void J(InflaterStream s) {
		if (am_2 && s.scratch != null) {
			int n = pull(s.scratch, s.inPos, s.count);
			if (n > 0) {
				s.setCount(n);
				return;
			}
			if (n == 0) {
				s.markEof();
			}
			s.setLimit(0);
		}
	}

	public final void J(w s) {
		if (am_2 && s.Z_2 != null) {
			int n = pull(s.Z_2, s.d, s.c);
			if (n > 0) {
				s.Code_5(n);
				return;
			}
			if (n == 0) {
				s.J_2();
			}
			s.I_4(0);
		}
	}

	/** Closes the connection of s and unlinks s. */
	public static synchronized void Code(InflaterStream s, boolean keep) {
		if (s.owner != null) {
			s.owner.shut();
		}
		if (streams != null) {
			streams = streams.detach(s);
		}
		s.clearOwner();
	}

	public static void Code(w s, boolean keep) {
		if (s.Code_4 != null) {
			s.Code_4.shut();
		}
		s.Code_3();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bj");
		by = 128;
		B_8 = new Hashtable();
		h_4 = new bj(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		i_5 = new bj(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		registrations = new Hashtable();
		mailboxes = new Hashtable();
	}

	public static void staticSuperCleaningRoutine() {
		o_4 = null;
		p_4 = 0;
		q_4 = 0;
		f_3 = null;
		Code_16 = 0;
		by = 0;
		B_8 = null;
		h_4 = null;
		i_5 = null;
		registrations = null;
		mailboxes = null;
		pack = null;
		streams = null;
	}
}

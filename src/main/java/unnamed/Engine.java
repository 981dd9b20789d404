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
 * The engine. Its instances play the roles the other classes need: the screen, the record store,
 * the dispatcher, the value heap and a connection to the content gateway.
 */
public class Engine {
	public static Engine screen;
	public static int screenWidth;
	public static int screenHeight;
	public static Engine recordStore;
	/** usable heap estimate, set by HeapProbe.estimate */
	public static long usableHeap;
	/** cap of the heap probe, in 8 KB blocks */
	public static int probeBlocks = 128;
	/** running requests by id */
	public static Hashtable requests = new Hashtable();
	public static Engine dispatcher = new Engine(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	public static Engine heap = new Engine(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	private static Hashtable registrations = new Hashtable();
	private static Hashtable mailboxes = new Hashtable();
	private static byte[] pack;
	/** open connection streams, linked through next */
	private static InflaterStream streams;

	// screen
	private int width, height;
	private Engine canvas;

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
	public volatile boolean connected;
	private InflaterStream stream, inflater;
	private volatile Socket socket;
	private volatile boolean closed;
	private InputStream in;
	private byte[] input;

	static {
		MultiME.classLoaded("bj");
	}

	public Engine(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l) {
	}

	public Engine(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l,
			int m, int n) {
	}

	public Engine(Engine canvas) {
		this.canvas = canvas;
	}

	// === start ===
	public static Engine createScreen() {
		Engine screen = new Engine(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		screen.width = MainApp.display.getWidth();
		screen.height = MainApp.display.getHeight();
		return screen;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void start() {
		HeapProbe.estimate();
		MainApp.ready = true;
	}

	// === packed resources ===
	public static byte[] resourcePack() throws IOException {
		if (pack == null) {
			InputStream in = Engine.class.getResourceAsStream("/resources.pak");
			try {
				pack = in.readAllBytes();
			} finally {
				in.close();
			}
		}
		return pack;
	}

	/** Skips exactly n bytes of in. */
	public static void skipFully(InputStream in, int n) throws IOException {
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
	public static String storeName(int kind) {
		return "store" + kind;
	}

	public static String recordName(int kind, String name) {
		return kind + "-" + name;
	}

	/** Writes the bytes as the file rms/store/name, rms being the system property rms. */
	public final void writeRecord(String store, String name, byte[] b, int off, int len) throws IOException {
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
	public static synchronized Integer register(Integer clientId) {
		Integer n = (Integer) registrations.get(clientId);
		if (n == null) {
			mailboxes.put(clientId, new Vector());
		}
		registrations.put(clientId, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
		return clientId;
	}

	public static Object mailbox(Integer key) {
		return mailboxes.get(key);
	}

	public static synchronized void release(Integer key) {
		int n = ((Integer) registrations.get(key)).intValue() - 1;
		if (n > 0) {
			registrations.put(key, Integer.valueOf(n));
		} else {
			registrations.remove(key);
			mailboxes.remove(key);
		}
	}

	// === dispatch ===
	public final synchronized void lock() {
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
	public final synchronized void unlock() {
		if (holder != Thread.currentThread()) {
			return;
		}
		heap.entries.removeAllElements();
		heap.pushed.removeAllElements();
		heap.slotsUsed = 0;
		heap.bytesUsed = 0;
		holder = null;
		notifyAll();
	}

	/** Posts the stage and the values pushed since lock to the mailbox, then releases the lock. */
	public final void post(Object mailbox, int stage) {
		Object[] event = new Object[heap.pushed.size() + 1];
		event[0] = Integer.valueOf(stage);
		for (int k = 1; k < event.length; k++) {
			event[k] = heap.valueOf(((Integer) heap.pushed.elementAt(k - 1)).intValue());
		}
		synchronized (mailbox) {
			((Vector) mailbox).addElement(event);
			mailbox.notifyAll();
		}
		unlock();
	}

	public final void clearMailbox(Object mailbox) {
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

	public final void push(int h) {
		pushed.addElement(Integer.valueOf(h));
	}

	public final int newString(String s) {
		return add(s);
	}

	public final int newArray(int n) {
		if (slotsUsed + n > slots.length) {
			Object[] grown = new Object[Math.max(slots.length * 2, slotsUsed + n)];
			System.arraycopy(slots, 0, grown, 0, slotsUsed);
			slots = grown;
		}
		slotsUsed += n;
		return add(new int[] { 0, slotsUsed - n, n });
	}

	public final void setArray(int h) {
		array = h;
	}

	public final void newBuffer(int n) {
		if (bytesUsed + n > bytes.length) {
			byte[] grown = new byte[Math.max(bytes.length * 2, bytesUsed + n)];
			System.arraycopy(bytes, 0, grown, 0, bytesUsed);
			bytes = grown;
		}
		bytesUsed += n;
		buffer = add(new int[] { 1, bytesUsed - n, n });
	}

	public final int bufferHandle() {
		return buffer;
	}

	public static void setValue(int h) {
		heap.value = heap.valueOf(h);
	}

	public static Object currentValue() {
		return heap.value;
	}

	public static int currentArray() {
		return heap.array;
	}

	public static Object[] arraySlots(int h) {
		return heap.slots;
	}

	public static int arrayStart(int h) {
		return ((int[]) heap.entries.elementAt(h - 1))[1];
	}

	public static byte[] bufferBytes(int h) {
		return heap.bytes;
	}

	public static int bufferStart(int h) {
		return ((int[]) heap.entries.elementAt(h - 1))[1];
	}

	public static int lastBuffer() {
		return heap.buffer;
	}

	// === waiting ===
	public static void wake(Object o) {
		synchronized (o) {
			o.notifyAll();
		}
	}

	public static void waitOn(Object o, int ms) {
		synchronized (o) {
			try {
				o.wait(ms);
			} catch (InterruptedException ex) {
			}
		}
	}

	// === connections ===
	/** Opens a connection for the request in a and i; the stream it returns fills as data comes. */
	public static synchronized InflaterStream connect(Object[] a, int[] i) {
		InflaterStream s = new InflaterStream(a, i);
		Engine connection = new Engine(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		connection.stream = s;
		s.setOwner(connection, 0);
		s.next = streams;
		streams = s;
		new Worker(connection).start();
		return s;
	}

	public static Engine connection(Engine connection) {
		return connection;
	}

	public static String url(Engine connection) {
		return (String) connection.stream.objects[53];
	}

	public static int timeout(Engine connection) {
		return connection.stream.ints[37];
	}

	/** Sends the request to the gateway named by the system property gateway (host:port). */
	public final void open(String url, int timeout) {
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
			out.writeByte(timeout);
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
			connected = true;
		} catch (Exception ex) {
			stream.setLimit(0);
		}
		wake(stream);
	}

	/** Gives the inflater its next input from the gateway. */
	public final void refill(boolean wait) throws IOException {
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
					refill(true);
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
	public final void fill(InflaterStream s) {
		if (connected && s.scratch != null) {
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

	public final void fill(MultiModeStream s) {
		if (connected && s.scratch != null) {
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

	/** Closes the connection of s and unlinks s. */
	public static synchronized void close(InflaterStream s, boolean keep) {
		if (s.owner != null) {
			s.owner.shut();
		}
		if (streams != null) {
			streams = streams.detach(s);
		}
		s.clearOwner();
	}

	public static void close(MultiModeStream s, boolean keep) {
		if (s.owner != null) {
			s.owner.shut();
		}
		s.clearOwner();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bj");
		probeBlocks = 128;
		requests = new Hashtable();
		dispatcher = new Engine(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		heap = new Engine(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		registrations = new Hashtable();
		mailboxes = new Hashtable();
	}

	public static void staticSuperCleaningRoutine() {
		screen = null;
		screenWidth = 0;
		screenHeight = 0;
		recordStore = null;
		usableHeap = 0;
		probeBlocks = 0;
		requests = null;
		dispatcher = null;
		heap = null;
		registrations = null;
		mailboxes = null;
		pack = null;
		streams = null;
	}
}

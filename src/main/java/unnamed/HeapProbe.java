package unnamed;

import multime.MultiME;

/**
 * Platform settings and flags, and the heap size probe.
 */
public final class HeapProbe extends Engine {
	public static int mode;
	public static String label;
	public static int level;
	public static boolean fastMode;
	public static int limit;
	public static boolean keepCache;
	public static boolean nativeAlloc;
	public static boolean stripped;
	public static boolean boundsChecked;
	public static boolean compact;
	public static boolean active;
	public static String prefix;
	public static boolean pooled;
	public static boolean trimmed;
	public static int profile;
	public static boolean debug;
	public static boolean verbose;
	public static boolean locked;

	static {
		MultiME.classLoaded("x");
		// These start at −1. Cleanup sets them to 0, and staticClinitSuperClone restores −1.
		mode = -1;
		limit = -1;
		profile = -1;
	}

	public HeapProbe() { super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0); }

	/**
	 * Sets {@code Engine.usableHeap} to the usable memory: either 1.25 times the
	 * reported free memory, or the amount that could actually be allocated.
	 */
	public static void estimate() {
		System.gc();
		if (fastMode) {
			// (free × 10) >> 3 is 1.25 × free, e.g. 800000 gives 1000000.
			usableHeap = (Runtime.getRuntime().freeMemory() * 10) >> 3;
			return;
		}
		// With keepCache set, an earlier positive result is kept.
		if (keepCache && usableHeap > 0) {
			return;
		}
		// allocate 8 KB blocks until memory runs out or the limit is reached
		java.util.Vector v = new java.util.Vector(probeBlocks);
		int i = 0;
		try {
			System.gc();
			// Stops after at most probeBlocks + 1 blocks.
			while (v.size() <= probeBlocks) {
				v.addElement(new byte[8192]);
				i++;
			}
		} catch (Throwable t) {
			// out of memory
		}
		// The blocks are let go, so free memory below is read without them.
		v = null;
		System.gc();
		// i << 13 is i × 8192, so 100 blocks give 819204.
		usableHeap = (i << 13) + 4;
		// When mode is 6, the reported free memory wins if it is larger.
		if (mode == 6) {
			usableHeap = Math.max(usableHeap, Runtime.getRuntime().freeMemory());
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("x");
		mode = -1;
		limit = -1;
		profile = -1;
	}

	public static void staticSuperCleaningRoutine() {
		mode = 0;
		label = null;
		level = 0;
		fastMode = false;
		limit = 0;
		keepCache = false;
		nativeAlloc = false;
		stripped = false;
		boundsChecked = false;
		compact = false;
		active = false;
		prefix = null;
		pooled = false;
		trimmed = false;
		profile = 0;
		debug = false;
		verbose = false;
		locked = false;
	}
}

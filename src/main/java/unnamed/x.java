package unnamed;

import multime.MultiME;

/**
 * Platform settings and flags, and the heap size probe.
 */
public final class x extends Engine {
	public static int Code;
	public static String Code_39;
	public static int I;
	public static boolean Code_40;
	public static int Z;
	public static boolean I_20;
	public static boolean Z_15;
	public static boolean J;
	public static boolean B;
	public static boolean C;
	public static boolean a;
	public static String I_21;
	public static boolean b;
	public static boolean c;
	public static int J_12;
	public static boolean d;
	public static boolean e;
	public static boolean f;

	static {
		MultiME.classLoaded("x");
		// These start at −1. Cleanup sets them to 0, and staticClinitSuperClone restores −1.
		Code = -1;
		Z = -1;
		J_12 = -1;
	}

	public x() { super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0); }

	/**
	 * Sets {@code Engine.usableHeap} to the usable memory: either 1.25 times the
	 * reported free memory, or the amount that could actually be allocated.
	 */
	public static void I_33() {
		System.gc();
		if (Code_40) {
			// (free × 10) >> 3 is 1.25 × free, e.g. 800000 gives 1000000.
			usableHeap = (Runtime.getRuntime().freeMemory() * 10) >> 3;
			return;
		}
		// With I_20 set, an earlier positive result is kept.
		if (I_20 && usableHeap > 0) {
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
		// When Code is 6, the reported free memory wins if it is larger.
		if (Code == 6) {
			usableHeap = Math.max(usableHeap, Runtime.getRuntime().freeMemory());
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("x");
		Code = -1;
		Z = -1;
		J_12 = -1;
	}

	public static void staticSuperCleaningRoutine() {
		Code = 0;
		Code_39 = null;
		I = 0;
		Code_40 = false;
		Z = 0;
		I_20 = false;
		Z_15 = false;
		J = false;
		B = false;
		C = false;
		a = false;
		I_21 = null;
		b = false;
		c = false;
		J_12 = 0;
		d = false;
		e = false;
		f = false;
	}
}

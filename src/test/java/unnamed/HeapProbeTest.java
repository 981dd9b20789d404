/*
 * Checks HeapProbe.estimate with usableHeap cleared, with keepCache and with fastMode, and that
 * the two static routines set mode, limit and profile to 0 and to -1.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HeapProbeTest {
	@Test
	public void estimatesUsableHeap() {
		HeapProbe.staticSuperCleaningRoutine();
		Engine.usableHeap = 0;
		HeapProbe.estimate();
		// E.g. with probeBlocks 3 this is 4 * 8192 + 4 = 32772.
		assertEquals((Engine.probeBlocks + 1) * 8192L + 4, Engine.usableHeap);

		Engine.usableHeap = 5;
		HeapProbe.keepCache = true;
		HeapProbe.estimate();
		assertEquals(5, Engine.usableHeap);

		HeapProbe.fastMode = true;
		HeapProbe.estimate();
		long free = Runtime.getRuntime().freeMemory();
		// Fast mode must land near free memory: 80% of the estimate within half of freeMemory.
		assertTrue(Math.abs(Engine.usableHeap * 8 / 10 - free) < free / 2);
		HeapProbe.staticSuperCleaningRoutine();
	}

	@Test
	public void resetsAndRestoresStaticState() {
		HeapProbe.staticSuperCleaningRoutine();
		assertEquals(0, HeapProbe.mode);
		assertEquals(0, HeapProbe.limit);
		assertEquals(0, HeapProbe.profile);
		HeapProbe.staticClinitSuperClone();
		assertEquals(-1, HeapProbe.mode);
		assertEquals(-1, HeapProbe.limit);
		assertEquals(-1, HeapProbe.profile);
	}
}

package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class xTest {
	@Test
	public void estimatesUsableHeap() {
		x.staticSuperCleaningRoutine();
		bj.Code_16 = 0;
		x.I_33();
		assertEquals((bj.by + 1) * 8192L + 4, bj.Code_16);

		bj.Code_16 = 5;
		x.I_20 = true;
		x.I_33();
		assertEquals(5, bj.Code_16);

		x.Code_40 = true;
		x.I_33();
		long free = Runtime.getRuntime().freeMemory();
		assertTrue(Math.abs(bj.Code_16 * 8 / 10 - free) < free / 2);
		x.staticSuperCleaningRoutine();
	}

	@Test
	public void resetsAndRestoresStaticState() {
		x.staticSuperCleaningRoutine();
		assertEquals(0, x.Code);
		assertEquals(0, x.Z);
		assertEquals(0, x.J_12);
		x.staticClinitSuperClone();
		assertEquals(-1, x.Code);
		assertEquals(-1, x.Z);
		assertEquals(-1, x.J_12);
	}
}

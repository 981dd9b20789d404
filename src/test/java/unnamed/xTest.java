package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class xTest {
	@Test
	public void estimatesUsableHeap() {
		x.staticSuperCleaningRoutine();
		Engine.usableHeap = 0;
		x.I_33();
		assertEquals((Engine.probeBlocks + 1) * 8192L + 4, Engine.usableHeap);

		Engine.usableHeap = 5;
		x.I_20 = true;
		x.I_33();
		assertEquals(5, Engine.usableHeap);

		x.Code_40 = true;
		x.I_33();
		long free = Runtime.getRuntime().freeMemory();
		assertTrue(Math.abs(Engine.usableHeap * 8 / 10 - free) < free / 2);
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

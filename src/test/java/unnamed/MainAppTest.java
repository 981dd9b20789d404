package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MainAppTest {
	@Test
	public void startPauseResumeExit() {
		MainApp.staticSuperCleaningRoutine();
		MainApp app = new MainApp();
		app.startApp();
		bj engine = MainApp.engine;
		assertNotNull(engine);
		assertTrue(MainApp.ready);
		assertTrue(bj.Code_16 > 0);
		assertEquals(MainApp.display.getWidth(), bj.p_4);
		assertEquals(MainApp.display.getHeight(), bj.q_4);

		app.pauseApp();
		app.startApp();
		assertSame(engine, MainApp.engine);

		app.destroyApp(true);
		app.startApp();
		assertNotSame(engine, MainApp.engine);
	}
}

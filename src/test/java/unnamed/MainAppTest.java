/*
 * Runs MainApp through the host's calls: startApp builds the engine and copies the display size, a
 * pause and restart keep that engine, and destroyApp followed by startApp creates a new one.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MainAppTest {
	@Test
	public void startPauseResumeExit() {
		MainApp.staticSuperCleaningRoutine();
		MainApp app = new MainApp();
		app.startApp();
		Engine engine = MainApp.engine;
		assertNotNull(engine);
		assertTrue(MainApp.ready);
		assertTrue(Engine.usableHeap > 0);
		assertEquals(MainApp.display.getWidth(), Engine.screenWidth);
		assertEquals(MainApp.display.getHeight(), Engine.screenHeight);

		app.pauseApp();
		app.startApp();
		assertSame(engine, MainApp.engine);

		app.destroyApp(true);
		app.startApp();
		assertNotSame(engine, MainApp.engine);
	}
}

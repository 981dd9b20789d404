/*
 * MIDlet entry point. On the first start it creates the screen, records the screen size, builds
 * the Engine held as recordStore and the main engine, and starts the main engine. A start after a
 * pause only clears the paused flag. Shared state lives in statics so that
 * staticSuperCleaningRoutine can reset it.
 */
package unnamed;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class MainApp extends FakeMIDlet {
	public static FakeDisplay display;
	public static MainApp instance;
	public static Engine engine;
	public static boolean started;
	public static boolean ready;
	public boolean paused;

	public void startApp() {
		instance = this;
		display = FakeDisplay.getDisplay(this);
		// Resuming after pauseApp returns early, so the engine is not rebuilt.
		if (this.paused) {
			this.paused = false;
			return;
		}
		// started is static, so startApp on a second instance does nothing until destroyApp or the
		// cleaning routine clears the flag.
		if (started)
			return;
		started = true;
		// screen must be set first, because screenWidth and screenHeight are read from it.
		Engine.screen = Engine.createScreen();
		Engine.screenWidth = Engine.screen.getWidth();
		Engine.screenHeight = Engine.screen.getHeight();
		Engine.recordStore = new Engine(0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0);
		engine = new Engine(Engine.createScreen());
		engine.start();
	}

	public MainApp() {
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("u");
	}

	/**
	 * Clears every static so that a fresh startApp rebuilds the engine from scratch.
	 */
	public static void staticSuperCleaningRoutine() {
		started = false;
		ready = false;
		engine = null;
		instance = null;
		display = null;
	}

	static {
		MultiME.classLoaded("u");
	}

	public void destroyApp(boolean unconditional) {
		started = false;
	}

	public void pauseApp() {
		this.paused = true;
	}
}

package unnamed;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class MainApp extends FakeMIDlet {
	public static FakeDisplay display;
	public static MainApp instance;
	public static bj engine;
	public static boolean started;
	public static boolean ready;
	public boolean paused;

	public void startApp() {
		instance = this;
		display = FakeDisplay.getDisplay(this);
		// Resuming after pauseApp only clears the flag and repeats none of the setup.
		if (this.paused) {
			this.paused = false;
			return;
		}
		// Setup runs once until destroyApp or staticSuperCleaningRoutine clears started.
		if (started)
			return;
		started = true;
		// o_4 must be set first, because p_4 and q_4 are read from it.
		bj.o_4 = bj.B_2();
		bj.p_4 = bj.o_4.a_4();
		bj.q_4 = bj.o_4.b_4();
		bj.f_3 = new bj(0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0);
		engine = new bj(bj.B_2());
		engine.l_2();
	}

	public MainApp() {
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("u");
	}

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

	/**
	 * Only clears started; engine and the other statics keep their values.
	 */
	public void destroyApp(boolean unconditional) {
		started = false;
	}

	public void pauseApp() {
		this.paused = true;
	}
}

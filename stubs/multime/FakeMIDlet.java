package multime;

/**
 * Stand-in for the MultiME host's MIDlet base class: the host calls these three to start, pause and
 * end the app.
 */
public abstract class FakeMIDlet {
	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);
}

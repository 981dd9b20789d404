package multime;

import java.util.Hashtable;

/**
 * Stand-in for the MultiME host's display: one per MIDlet, with the device's screen size.
 */
public class FakeDisplay {
	private static final Hashtable displays = new Hashtable();

	public static synchronized FakeDisplay getDisplay(FakeMIDlet midlet) {
		FakeDisplay display = (FakeDisplay) displays.get(midlet);
		if (display == null) {
			display = new FakeDisplay();
			displays.put(midlet, display);
		}
		return display;
	}

	public int getWidth() {
		return 240;
	}

	public int getHeight() {
		return 320;
	}
}

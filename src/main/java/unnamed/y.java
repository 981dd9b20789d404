/*
 * Checked exception carrying only a message; loading it calls MultiME.classLoaded with "y".
 */
package unnamed;

import multime.MultiME;

public final class y extends Exception {
	static {
		MultiME.classLoaded("y");
	}

	public y(String s) {
		super(s);
	}

	/**
	 * Repeats the static initializer's classLoaded call.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("y");
	}

	public static void staticSuperCleaningRoutine() {
	}
}

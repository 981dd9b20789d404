/*
 * Abstract sortable entry: subclasses supply rank, type and a stream reader, and compare orders
 * entries by rank first, then by type.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

import multime.MultiME;

public abstract class SortKey {
	public abstract byte type();

	public abstract int rank();

	public abstract int read(DataInput in, int parentKey)
			throws IOException;

	/**
	 * Negative when this entry sorts first: ranks 3 and 7 give -4, and equal ranks fall back to
	 * the difference of type values.
	 */
	public final int compare(Object o) {
		int j = rank() - ((SortKey) o).rank();
		return j != 0 ? j : type() - ((SortKey) o).type();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("s");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("s");
	}
}

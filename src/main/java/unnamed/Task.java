/*
 * Single-method interface for work started through execute, which may throw IOException.
 */
package unnamed;

import java.io.IOException;

public abstract interface Task {
	public abstract void execute() throws IOException;
}

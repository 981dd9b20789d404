/*
 * Marker subtype of Task that adds no methods of its own.
 */
package unnamed;

public abstract interface Job extends Task {
}

/*
 * A checked exception that carries only a message and adds no fields or behavior to Exception.
 */
package unnamed;

import multime.MultiME;

public final class DecodeException extends Exception {
    static {
        MultiME.classLoaded("bt");
    }

    public DecodeException(String msg) {
        super(msg);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bt");
    }

    public static void staticSuperCleaningRoutine() {
    }
}

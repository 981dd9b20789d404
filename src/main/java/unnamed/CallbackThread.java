package unnamed;

import multime.MultiME;

/**
 * When started, makes a single call using values taken from owner, then ends.
 */
public final class CallbackThread extends Thread {
    private final cd owner;

    static {
        MultiME.classLoaded("bv");
    }

    public final void run() {
        cd.Code_77(owner).J(cd.Code(owner), cd.I_31(owner));
    }

    public CallbackThread(cd owner) {
        this.owner = owner;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bv");
    }

    public static void staticSuperCleaningRoutine() {
    }
}

package unnamed;

import multime.MultiME;

/**
 * When started, makes a single call using values taken from owner, then ends.
 */
public final class CallbackThread extends Thread {
    private final bj owner;

    static {
        MultiME.classLoaded("bv");
    }

    public final void run() {
        bj.Code_77(owner).J(bj.Code(owner), bj.I_31(owner));
    }

    public CallbackThread(bj owner) {
        this.owner = owner;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bv");
    }

    public static void staticSuperCleaningRoutine() {
    }
}

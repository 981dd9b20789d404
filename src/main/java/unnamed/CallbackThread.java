/*
 * A thread whose run opens the owner Engine's connection with the owner's url and timeout, so that
 * call runs off the thread that starts it.
 */
package unnamed;

import multime.MultiME;

public final class CallbackThread extends Thread {
    private final Engine owner;

    static {
        MultiME.classLoaded("bv");
    }

    public final void run() {
        Engine.connection(owner).open(Engine.url(owner), Engine.timeout(owner));
    }

    public CallbackThread(Engine owner) {
        this.owner = owner;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bv");
    }

    public static void staticSuperCleaningRoutine() {
    }
}

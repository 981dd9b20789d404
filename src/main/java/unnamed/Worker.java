package unnamed;

import multime.MultiME;

/**
 * Makes a single call into the owner given at construction, on its own thread.
 */
public final class Worker extends Thread {
  public final void run() {
    o.Code_77(this.owner).J(o.Code(this.owner), o.I_31(this.owner));
  }

  public Worker(o parent) {
    this.owner = parent;
  }

  private final o owner;

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("g");
  }

  public static void staticSuperCleaningRoutine() {}

  static {
    MultiME.classLoaded("g");
  }
}

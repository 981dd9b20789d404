package unnamed;

import multime.MultiME;

/**
 * Makes a single call into the owner given at construction, on its own thread.
 */
public final class Worker extends Thread {
  public final void run() {
    bj.Code_77(this.owner).J(bj.Code(this.owner), bj.I_31(this.owner));
  }

  public Worker(bj parent) {
    this.owner = parent;
  }

  private final bj owner;

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("g");
  }

  public static void staticSuperCleaningRoutine() {}

  static {
    MultiME.classLoaded("g");
  }
}

/*
 * Thread that opens its Engine's connection using that engine's url and timeout, so the blocking
 * open runs off the calling thread.
 */
package unnamed;

import multime.MultiME;

public final class Worker extends Thread {
  public final void run() {
    Engine.connection(this.owner).open(Engine.url(this.owner), Engine.timeout(this.owner));
  }

  public Worker(Engine parent) {
    this.owner = parent;
  }

  private final Engine owner;

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("g");
  }

  public static void staticSuperCleaningRoutine() {}

  static {
    MultiME.classLoaded("g");
  }
}

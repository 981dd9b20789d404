/*
 * Checked exception that carries only a message and reports its class load to MultiME from both
 * static hooks.
 */
package unnamed;

import multime.MultiME;

public final class ClientException extends Exception {
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("p");
  }

  public static void staticSuperCleaningRoutine() {}

  static {
    MultiME.classLoaded("p");
  }

  public ClientException(String message) {
    super(message);
  }
}

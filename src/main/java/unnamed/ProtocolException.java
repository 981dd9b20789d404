/*
 * Checked exception that carries only a message; its static initializer and staticClinitSuperClone
 * both register "ce" with MultiME.
 */
package unnamed;

import multime.MultiME;

public final class ProtocolException extends Exception
{
    static {
        MultiME.classLoaded("ce");
    }
    
    public ProtocolException(final String s) {
        super(s);
    }
    
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ce");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
}

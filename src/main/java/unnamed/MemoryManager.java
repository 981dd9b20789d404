package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class MemoryManager extends bj {
    public static boolean compacted;
    public static boolean trimmed;
    public static int count;
    public static boolean locked;
    public static boolean cleared;
    public static String label;
    public static boolean verbose;
    public static boolean paused;
    public static int level;
    public static boolean strict;
    public static boolean traced;
    public static boolean useFreeMemory;
    public static int memoryMode;
    public static boolean reserve;
    public static int tier;
    public static boolean preferCached;
    public static boolean deferred;
    public static String note;

    static {
        MultiME.classLoaded("bs");
        memoryMode = -1;
        level = -1;
        tier = -1;
    }

    public MemoryManager() {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Stores an estimate of usable heap in bj.Code_16. With useFreeMemory it is free memory times
     * 1.25, so 800000 becomes 1000000.
     */
    public static void collectMemory() {
        System.gc();
        if (useFreeMemory)
            bj.Code_16 = Runtime.getRuntime().freeMemory() * 10 >> 3;
        else {
            // When preferCached is set, a positive cached value is kept.
            if (!preferCached || bj.Code_16 <= 0) {
                Vector buffers = new Vector(bj.by);
                int blocks = 0;
                // measure the heap by allocating 8 KB blocks until memory runs out or the cap is reached
                try {
                    System.gc();
                    // An OutOfMemoryError ends the loop through the catch. Otherwise it stops
                    // after by + 1 blocks.
                    while (buffers.size() <= bj.by) {
                        buffers.addElement(new byte[8192]);
                        blocks++;
                    }
                } catch (Throwable ignored) {
                }
                System.gc();
                // Each block is 8192 bytes, so 100 blocks give 819204.
                bj.Code_16 = (blocks << 13) + 4;
                if (memoryMode == 6)
                    bj.Code_16 = Math.max(bj.Code_16, Runtime.getRuntime().freeMemory());
            }
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bs");
        memoryMode = -1;
        level = -1;
        tier = -1;
    }

    public static void staticSuperCleaningRoutine() {
        compacted = false;
        trimmed = false;
        count = 0;
        locked = false;
        cleared = false;
        label = null;
        verbose = false;
        paused = false;
        // These reset to 0, not the -1 of the static initializer. staticClinitSuperClone gives -1
        // again.
        level = 0;
        strict = false;
        traced = false;
        useFreeMemory = false;
        memoryMode = 0;
        reserve = false;
        tier = 0;
        preferCached = false;
        deferred = false;
        note = null;
    }
}

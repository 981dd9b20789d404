/*
 * Holds static settings and estimates usable heap into Engine.usableHeap through collectMemory.
 * With preferCached and an earlier positive estimate, nothing is measured. Otherwise 8 KB blocks
 * are allocated until allocation fails or Engine.probeBlocks is passed, and their total becomes
 * the estimate. The static initializer and staticClinitSuperClone set memoryMode, level and tier
 * to -1, while staticSuperCleaningRoutine resets every field to zero, false or null.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class MemoryManager extends Engine {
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
     * Stores an estimate of usable heap in Engine.usableHeap. With useFreeMemory it is free memory times
     * 1.25, so 800000 becomes 1000000.
     */
    public static void collectMemory() {
        System.gc();
        if (useFreeMemory)
            Engine.usableHeap = Runtime.getRuntime().freeMemory() * 10 >> 3;
        else {
            // With preferCached, an earlier positive estimate is kept and no probe runs.
            if (!preferCached || Engine.usableHeap <= 0) {
                // The Vector keeps each block reachable while the loop runs, so allocations
                // accumulate until memory fails.
                Vector buffers = new Vector(Engine.probeBlocks);
                int blocks = 0;
                // measure the heap by allocating 8 KB blocks until memory runs out or the cap is reached
                try {
                    System.gc();
                    // An OutOfMemoryError ends the loop through the catch. Otherwise it stops
                    // after by + 1 blocks.
                    while (buffers.size() <= Engine.probeBlocks) {
                        buffers.addElement(new byte[8192]);
                        blocks++;
                    }
                } catch (Throwable ignored) {
                }
                System.gc();
                // blocks << 13 is blocks times 8192, so 50 blocks give 409600 + 4 = 409604.
                Engine.usableHeap = (blocks << 13) + 4;
                // In mode 6 the result is raised to the runtime's free memory when that is larger.
                if (memoryMode == 6)
                    Engine.usableHeap = Math.max(Engine.usableHeap, Runtime.getRuntime().freeMemory());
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

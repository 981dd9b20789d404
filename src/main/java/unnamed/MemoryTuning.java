/*
 * Holds static tuning settings and estimates the usable heap size for Engine. The static
 * initializer and staticClinitSuperClone both register "d" and set mode, limit and profile to -1,
 * while staticSuperCleaningRoutine sets every field to zero, false or null. reclaimMemory reads
 * fastMode, keepCache and mode to choose how Engine.usableHeap is computed.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class MemoryTuning extends Engine
{
    public static int mode;
    public static String label;
    public static int level;
    public static boolean fastMode;
    public static int limit;
    public static boolean keepCache;
    public static boolean nativeAlloc;
    public static boolean stripped;
    public static boolean boundsChecked;
    public static boolean compact;
    public static boolean active;
    public static String prefix;
    public static boolean pooled;
    public static boolean trimmed;
    public static int profile;
    public static boolean debug;
    public static boolean verbose;
    public static boolean locked;
    static {
        MultiME.classLoaded("d");
        MemoryTuning.mode = -1;
        MemoryTuning.limit = -1;
        MemoryTuning.profile = -1;
    }
    
    public MemoryTuning() {
        // Passes twelve zeros to the Engine constructor.
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }
    
    // estimates available heap by allocating 8 KB blocks until memory runs out
    public static void reclaimMemory() {
        System.gc();
        if (MemoryTuning.fastMode) {
            // Takes 1.25 times the free memory the runtime reports; for example, 800000 free bytes
            // give 1000000.
            Engine.usableHeap = (Runtime.getRuntime().freeMemory() * 10L >> 3);
            return;
        }
        // With keepCache set, an earlier positive estimate is kept and no probe runs.
        if (MemoryTuning.keepCache && Engine.usableHeap > 0L) {
            return;
        }
        final Vector vector = new Vector(Engine.probeBlocks);
        int n = 0;
        try {
            System.gc();
            // Stops after Engine.probeBlocks + 1 blocks, or when an allocation throws. Catching Throwable lets
            // an OutOfMemoryError end the probe quietly.
            while (vector.size() <= Engine.probeBlocks) {
                vector.addElement(new byte[8192]);
                ++n;
            }
        }
        catch (Throwable t) {}
        System.gc();
        // Each block is 8192 bytes, so 50 blocks give 409604.
        Engine.usableHeap = (n << 13) + 4;
        // Mode 6 takes the larger of the probe result and the free memory the runtime reports.
        if (MemoryTuning.mode == 6) {
            Engine.usableHeap = Math.max(Engine.usableHeap, Runtime.getRuntime().freeMemory());
        }
    }
    
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("d");
        MemoryTuning.mode = -1;
        MemoryTuning.limit = -1;
        MemoryTuning.profile = -1;
    }
    
    public static void staticSuperCleaningRoutine() {
        MemoryTuning.mode = 0;
        MemoryTuning.label = null;
        MemoryTuning.level = 0;
        MemoryTuning.fastMode = false;
        MemoryTuning.limit = 0;
        MemoryTuning.keepCache = false;
        MemoryTuning.nativeAlloc = false;
        MemoryTuning.stripped = false;
        MemoryTuning.boundsChecked = false;
        MemoryTuning.compact = false;
        MemoryTuning.active = false;
        MemoryTuning.prefix = null;
        MemoryTuning.pooled = false;
        MemoryTuning.trimmed = false;
        MemoryTuning.profile = 0;
        MemoryTuning.debug = false;
        MemoryTuning.verbose = false;
        MemoryTuning.locked = false;
    }
}

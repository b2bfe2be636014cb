/*
 * Holds tuning values as public, non-final static fields in nested groups, so any code can read or
 * overwrite them for the whole process.
 */
package unnamed;

public class Settings {

    public static boolean enabled;
    public static float ratio = 0.3f;
    public static float blockSize = 256f;
    public static int levelCount = 7;

    public static class Thresholds {
        public static float minScale = 1f;
        public static float maxScale = 10f;
    }

    public static class Limits {
        public static int maxSize = 120;
        public static int divisor = 6;
    }
}

/*
 * Combines four longs by plain addition; overflow wraps as usual.
 */
package dbutil;

public final class HashUtils {
    private HashUtils() {
    }

    public static long mix(long first, long second, long third, long fourth) {
        return first + second + third + fourth;
    }
}

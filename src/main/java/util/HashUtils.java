/*
 * Sums four longs; the sum wraps on overflow and ignores argument order.
 */
package util;

public final class HashUtils {
    private HashUtils() {
    }

    public static long combine(long first, long second, long third, long fourth) {
        return first + second + third + fourth;
    }
}

package collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static List<Integer> asIntList(int[] values) {
        List<Integer> list = new ArrayList<>(values.length);
        for (int value : values) list.add(value);
        return list;
    }

    public static List<Long> asLongList(long[] values) {
        List<Long> list = new ArrayList<>(values.length);
        for (long value : values) list.add(value);
        return list;
    }

    public static List<Double> asDoubleList(double[] values) {
        List<Double> list = new ArrayList<>(values.length);
        for (double value : values) list.add(value);
        return list;
    }

    public static List<Float> asFloatList(float[] values) {
        List<Float> list = new ArrayList<>(values.length);
        for (float value : values) list.add(value);
        return list;
    }

    public static List<Boolean> asBooleanList(boolean[] values) {
        List<Boolean> list = new ArrayList<>(values.length);
        for (boolean value : values) list.add(value);
        return list;
    }

    public static <T> List<T> asList(T[] values) {
        return Arrays.asList(values);
    }

    /** Joins the bytes with the separator; the last two arguments are unused defaults. */
    public static String join(byte[] values, CharSequence separator, Object unused, int mask) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) builder.append(separator);
            builder.append(values[i]);
        }
        return builder.toString();
    }
}

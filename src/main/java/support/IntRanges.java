package support;

import ranges.IntRange;

public final class IntRanges {
    private IntRanges() {
    }

    /** start until end: end is excluded. */
    public static IntRange rangeUntil(int start, int end) {
        return new IntRange(start, end - 1);
    }
}

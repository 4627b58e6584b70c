package intrinsics;

import java.util.Objects;

public final class Reporter {
    private Reporter() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}

package collections;

import java.util.Collections;
import java.util.List;

public final class ListBuilder {
    private ListBuilder() {
    }

    public static <T> List<T> listOf(T element) {
        return Collections.singletonList(element);
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}

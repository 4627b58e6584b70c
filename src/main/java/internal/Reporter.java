package internal;

import java.util.Objects;

import kotlin.UninitializedPropertyAccessException;

public final class Reporter {
    private Reporter() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static void failUninitialized(String propertyName) {
        throw new UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }
}

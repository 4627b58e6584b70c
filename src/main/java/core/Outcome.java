package core;

import kotlin.Result;

/** The outcome of a call, holding its value as Kotlin's Result does: a failure is a Result.Failure. */
public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }

    /** The throwable of a failed outcome's value, or null when it succeeded. */
    public static Throwable failureOf(Object value) {
        return value instanceof Result.Failure ? ((Result.Failure) value).exception : null;
    }
}

package core;

/** The outcome of a call: a value, or a failure that holds the throwable. */
public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }

    /** An outcome that failed with the throwable. */
    public static Outcome failure(Throwable exception) {
        return new Outcome(new Failure(exception));
    }

    /** The throwable of a failed outcome's value, or null when it succeeded. */
    public static Throwable failureOf(Object value) {
        return value instanceof Failure ? ((Failure) value).exception : null;
    }

    static final class Failure {
        final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}

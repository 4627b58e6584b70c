package work;

/** Declared in the order of the stored codes. */
public enum BackoffPolicy {
    EXPONENTIAL, LINEAR
}

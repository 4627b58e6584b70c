package core;

/** Thrown by a call that this build does not support; the code tells which. */
public final class UnsupportedCallError extends UnsupportedOperationException {
    public final int code;

    public UnsupportedCallError(int code) {
        super("Unsupported call " + code);
        this.code = code;
    }
}

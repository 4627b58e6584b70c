package core;

/** The one value of a call that completed with nothing to hand back. */
public final class NoValue {
    public static final NoValue INSTANCE = new NoValue();

    private NoValue() {
    }
}

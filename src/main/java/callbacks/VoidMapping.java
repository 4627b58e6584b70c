package callbacks;

/** What a callback without a value maps to. */
public final class VoidMapping {
    public static final Object RESULT = kotlin.Unit.INSTANCE;

    private VoidMapping() {
    }
}

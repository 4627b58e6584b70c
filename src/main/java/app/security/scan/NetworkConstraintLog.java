/*
 * Holds only a log tag; the class cannot be instantiated.
 */
package app.security.scan;

public final class NetworkConstraintLog {
    public static final String TAG = "WM-NetworkRequestConstr";

    private NetworkConstraintLog() {
    }
}

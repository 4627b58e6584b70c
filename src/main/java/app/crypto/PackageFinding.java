/*
 * Pairs a reason label with the details that produced it; both set once.
 */
package app.crypto;

import java.util.Set;

public final class PackageFinding {
    public final String reason;
    public final Set<String> details;

    public PackageFinding(String reason, Set<String> details) {
        this.reason = reason;
        this.details = details;
    }
}

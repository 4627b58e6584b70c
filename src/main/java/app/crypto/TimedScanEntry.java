/*
 * Bundles a permission finding with a millisecond time value and its text description.
 */
package app.crypto;

import com.aheaditec.talsec_security.security.api.SuspiciousAppInfo;

public final class TimedScanEntry {
    public final SuspiciousAppInfo info;
    public final long elapsedMillis;
    public final String description;

    public TimedScanEntry(SuspiciousAppInfo info, long elapsedMillis, String description) {
        this.info = info;
        this.elapsedMillis = elapsedMillis;
        this.description = description;
    }
}

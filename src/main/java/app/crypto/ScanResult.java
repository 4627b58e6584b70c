package app.crypto;

public final class ScanResult {
    public final boolean noSuspiciousApps;
    public final boolean completed;
    public final boolean noPermissionFindings;

    public ScanResult(boolean noSuspiciousApps, boolean completed, boolean noPermissionFindings) {
        this.noSuspiciousApps = noSuspiciousApps;
        this.completed = completed;
        this.noPermissionFindings = noPermissionFindings;
    }
}

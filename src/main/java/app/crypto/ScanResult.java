package app.crypto;

/** The outcome of a package scan: each flag is true when its part found nothing; scanClean is false when the installed packages could not be listed. */
public final class ScanResult {
    public final boolean appsClean;
    public final boolean scanClean;
    public final boolean permissionsClean;

    public ScanResult(boolean appsClean, boolean scanClean, boolean permissionsClean) {
        this.appsClean = appsClean;
        this.scanClean = scanClean;
        this.permissionsClean = permissionsClean;
    }
}

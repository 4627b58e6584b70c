package app.crypto;

import java.util.LinkedHashSet;
import java.util.Set;

/** The rules of the installed-package scan, supplied by the scanner's caller. */
public final class ScanConfig {
    public final Set<String> allowedPackages = new LinkedHashSet<>();
    public final Set<String> suspiciousPackages = new LinkedHashSet<>();
    public final Set<String> suspiciousInstallers = new LinkedHashSet<>();
}

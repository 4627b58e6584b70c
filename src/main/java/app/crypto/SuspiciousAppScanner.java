/*
 * Holds the package-scan configuration and the latest reports, and classifies single packages. The
 * constructor initializes ScanConfigHolder's stores and copies allowedPackages into the persistent
 * allow list, so those stores are set once a scanner exists. inspectPackage checks a package name
 * and its installer against the config and appends one line per hit to the caller's
 * FindingCollector; the two report methods only keep what a scan hands back.
 */
package app.crypto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Flags installed packages by the caller's ScanConfig; the scan itself runs as PackageScanTask kind 2. */
public final class SuspiciousAppScanner {
    public final ScanConfig scanConfig;
    public final boolean permissionScanEnabled;
    public final AppPermissionScanner.Rules permissionRules;
    /** The last reports: the collectors of flagged packages and the permission findings. */
    public Set<FindingCollector> reportedFindings;
    public List<TimedScanEntry> reportedPermissionFindings;

    public SuspiciousAppScanner(Context context, ScanConfig scanConfig, boolean permissionScanEnabled,
            AppPermissionScanner.Rules permissionRules) {
        this.scanConfig = scanConfig;
        this.permissionScanEnabled = permissionScanEnabled;
        this.permissionRules = permissionRules;
        ScanConfigHolder.init(context);
        // A null config only skips seeding the allow list; inspectPackage reads scanConfig
        // directly and needs it non-null.
        if (scanConfig != null) {
            for (String packageName : scanConfig.allowedPackages) {
                // The allow list is persistent, so entries from earlier runs stay; nothing here
                // removes them.
                ScanConfigHolder.allowList.put(packageName, "");
            }
        }
    }

    public PackageFinding inspectPackage(PackageManager pm, PackageInfo info, FindingCollector collector) {
        String packageName = info.packageName;
        Set<String> details = new LinkedHashSet<>();
        String reason = null;
        if (scanConfig.suspiciousPackages.contains(packageName)) {
            reason = "package";
            details.add(packageName);
        }
        // Checked even when the name already matched, so both can land in details while reason
        // stays "package". Example: a listed package from a listed installer gives reason
        // "package" and details {package, installer}.
        String installer = pm.getInstallerPackageName(packageName);
        if (installer != null && scanConfig.suspiciousInstallers.contains(installer)) {
            if (reason == null) {
                reason = "installer";
            }
            details.add(installer);
        }
        // Without a hit the collector is left untouched.
        if (reason == null) {
            return null;
        }
        for (String detail : details) {
            collector.entries.add(packageName + ": " + detail);
        }
        return new PackageFinding(reason, details);
    }

    public void reportFindings(Set<FindingCollector> collectors) {
        reportedFindings = collectors;
    }

    public void reportPermissionFindings(List<TimedScanEntry> entries) {
        reportedPermissionFindings = entries;
    }

    /** Stand-in for the string decoder: decodes nothing, the bytes stay as they are. */
    public static void decode(byte[] out, byte[] key) {
    }
}

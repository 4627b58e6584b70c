/*
 * Robolectric tests that install fake packages through the shadow package manager and run a
 * package scan task over a SuspiciousAppScanner, checking which packages are flagged and why. The
 * first test covers flagging by package name and by installer, the allow list, and a cache that
 * skips unchanged clean packages until their update time changes. The second covers permission and
 * service findings, and shows they are gathered only when the scanner's permission flag is on.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.security.scan.PackageScanTask;

import com.aheaditec.talsec_security.security.api.SuspiciousAppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuspiciousAppScanTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PackageManager pm = context.getPackageManager();

    /**
     * Every requested permission is marked granted. A test clears a flag and reinstalls to model a
     * permission that is requested but not granted, and reinstalling a name with a newer time
     * replaces the package.
     */
    private PackageInfo install(String name, long updated, String... granted) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.lastUpdateTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.requestedPermissions = granted;
        info.requestedPermissionsFlags = new int[granted.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(pm).installPackage(info);
        return info;
    }

    private List<String> scan(SuspiciousAppScanner scanner) {
        Set<SuspiciousAppInfo> found = new LinkedHashSet<>();
        // Findings are collected into the caller's LinkedHashSet, whose insertion order keeps the
        // asserted name list stable.
        ScanResult result = (ScanResult) new PackageScanTask(scanner, context, found, 2).invoke();
        List<String> names = new ArrayList<>();
        for (SuspiciousAppInfo info : found) {
            // Each entry reads as package, reason and details, for example "test.flagged installer
            // [test.store]".
            names.add(info.getPackageInfo().packageName + " " + info.getReason() + " " + info.getDetails());
        }
        // The result's appsClean flag must agree with an empty finding set on every scan.
        assertEquals(found.isEmpty(), result.appsClean);
        return names;
    }

    @Test
    public void scanFlagsByConfigSkippingAllowListedAndUnchangedCleanPackages() {
        // test.allowed is on both the allow list and the suspicious list, and it stays unflagged,
        // so the allow list wins.
        install("test.allowed", 1);
        install("test.flagged", 1);
        install("test.clean", 1);
        pm.setInstallerPackageName("test.flagged", "test.store");
        ScanConfig config = new ScanConfig();
        config.allowedPackages.add("test.allowed");
        config.suspiciousPackages.add("test.allowed");
        config.suspiciousInstallers.add("test.store");
        // With the permission flag off and empty permission rules, only config rules can produce
        // findings.
        SuspiciousAppScanner scanner = new SuspiciousAppScanner(context, config, false, new AppPermissionScanner.Rules());

        assertEquals(Arrays.asList("test.flagged installer [test.store]"), scan(scanner));
        assertEquals(1, scanner.reportedFindings.size());
        assertEquals(Arrays.asList("test.flagged: test.store"), scanner.reportedFindings.iterator().next().entries);

        // the clean package now matches a rule, but its cached update time skips it until it is updated
        config.suspiciousPackages.add("test.clean");
        assertEquals(Arrays.asList("test.flagged installer [test.store]"), scan(scanner));
        // Reinstalling with update time 2 no longer matches the cached time. The next scan
        // re-checks test.clean and flags it by package name, after the still-flagged test.flagged.
        install("test.clean", 2);
        assertEquals(Arrays.asList("test.flagged installer [test.store]", "test.clean package [test.clean]"), scan(scanner));
    }

    @Test
    public void permissionFindingsOnlyWhenPermissionScanIsOn() {
        PackageInfo risky = install("test.risky", 1, "test.permission.A", "test.permission.B");
        // Clears B's granted flag and reinstalls, so the shadow package manager reports B as not
        // granted.
        risky.requestedPermissionsFlags[1] = 0;
        shadowOf(pm).installPackage(risky);
        AppPermissionScanner.Rules rules = new AppPermissionScanner.Rules();
        rules.riskyPermissions.add("test.permission.A");
        rules.riskyCombinations.add(new LinkedHashSet<>(Arrays.asList("test.permission.A", "test.permission.B")));
        rules.serviceActions.add("test.action.BIND");
        PackageInfo system = install("test.system", 1);
        // The system flag is what makes this package's matching service get skipped in the
        // findings below.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(pm).installPackage(system);
        for (String name : Arrays.asList("test.risky", "test.system")) {
            ComponentName service = new ComponentName(name, name + ".Service");
            shadowOf(pm).addServiceIfNotPresent(service);
            shadowOf(pm).addIntentFilterForService(service, new IntentFilter("test.action.BIND"));
        }

        // No config is given, so the findings asserted here come only from the permission rules.
        SuspiciousAppScanner on = new SuspiciousAppScanner(context, null, true, rules);
        ScanResult result = (ScanResult) new PackageScanTask(on, context, new LinkedHashSet<>(), 2).invoke();
        assertFalse(result.permissionsClean);
        // B is requested but not granted, so the combination does not match; the system app's service is skipped
        List<String> descriptions = new ArrayList<>();
        for (TimedScanEntry entry : on.reportedPermissionFindings) {
            descriptions.add(entry.description);
        }
        assertEquals(Arrays.asList("test.risky: permission set [test.permission.A]", "test.risky: service [test.action.BIND]"),
                descriptions);

        SuspiciousAppScanner off = new SuspiciousAppScanner(context, null, false, rules);
        assertTrue(((ScanResult) new PackageScanTask(off, context, new LinkedHashSet<>(), 2).invoke()).permissionsClean);
        // With the flag off, reportedPermissionFindings stays null rather than becoming an empty
        // list.
        assertNull(off.reportedPermissionFindings);
    }
}

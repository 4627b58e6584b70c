/*
 * Matches installed apps against a caller-supplied Rules object in two ways. The per-package
 * checks take a PackageInfo plus the set built by grantedPermissions, and each returns a
 * SuspiciousAppInfo carrying a reason label and the matched permissions, or null when nothing
 * matched. The findRisky methods instead ask the PackageManager which components answer each
 * configured intent action, all go through find, and group the answering actions per package.
 * Rules is kept by reference, so later changes to its collections affect later checks.
 */
package app.crypto;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;

import com.aheaditec.talsec_security.security.api.SuspiciousAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** Checks the permissions and exposed components of installed apps against the caller's rules. */
public final class AppPermissionScanner {
    /** The permission rules, supplied by the scanner's caller. */
    public static final class Rules {
        /**
         * Package names skipped by isExcluded and by find; matching is exact string equality.
         */
        public final Set<String> excludedPackages = new LinkedHashSet<>();
        public final Set<String> riskyPermissions = new LinkedHashSet<>();
        /**
         * Each set is tested whole against the granted permissions and the first match in list
         * order is reported; an empty set would match every app, since containsAll of nothing is
         * true.
         */
        public final List<Set<String>> riskyCombinations = new ArrayList<>();
        /**
         * With the default MAX_VALUE no size can exceed the limit, so checkPermissionUsage never
         * fires until the caller lowers it.
         */
        public int maxGrantedPermissions = Integer.MAX_VALUE;
        /**
         * Each list feeds the matching findRisky method; an empty list makes that method return
         * null rather than query anything.
         */
        public final List<String> serviceActions = new ArrayList<>();
        public final List<String> receiverActions = new ArrayList<>();
        public final List<String> providerActions = new ArrayList<>();
        public final List<String> activityActions = new ArrayList<>();
        public final List<String> defaultActions = new ArrayList<>();
    }

    public final Context context;
    private final Rules rules;

    public AppPermissionScanner(Context context, Rules rules) {
        this.context = context;
        this.rules = rules;
    }

    public boolean isExcluded(PackageInfo info) {
        return rules.excludedPackages.contains(info.packageName);
    }

    /**
     * Pairs requested[i] with flags[i], the layout PackageInfo uses for requested permissions and
     * their flags, and stops at the shorter array. Example: requested {A, B, C} with flags
     * {GRANTED, 0} yields {A}. Neither array may be null, since both lengths are read.
     */
    public static Set<String> grantedPermissions(String[] requested, int[] flags) {
        Set<String> granted = new LinkedHashSet<>();
        for (int i = 0; i < requested.length && i < flags.length; i++) {
            if ((flags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                granted.add(requested[i]);
            }
        }
        return granted;
    }

    /** Granted permissions out of the risky set. */
    public SuspiciousAppInfo checkPermissionSet(PackageInfo info, Set<String> granted) {
        // Copies first so retainAll leaves the caller's granted set untouched; the result keeps
        // the granted set's order.
        Set<String> matched = new LinkedHashSet<>(granted);
        matched.retainAll(rules.riskyPermissions);
        return matched.isEmpty() ? null : new SuspiciousAppInfo(info, "permission set", matched);
    }

    /** The first risky combination whose permissions are all granted. */
    public SuspiciousAppInfo checkPermissionCombination(PackageInfo info, Set<String> granted) {
        for (Set<String> combination : rules.riskyCombinations) {
            if (granted.containsAll(combination)) {
                return new SuspiciousAppInfo(info, "permission combination", combination);
            }
        }
        return null;
    }

    /** More granted permissions than the rules allow. */
    public SuspiciousAppInfo checkPermissionUsage(PackageInfo info, Set<String> granted) {
        // The details are the whole granted set, not just the excess. Example: a limit of 10 flags
        // an app with 11 granted permissions, but not one with exactly 10.
        return granted.size() > rules.maxGrantedPermissions ? new SuspiciousAppInfo(info, "permission usage", granted) : null;
    }

    /** Dangerous permissions the app declares itself and holds. */
    public static SuspiciousAppInfo checkDeclaredPermissions(PackageInfo info, Set<String> granted) {
        Set<String> matched = new LinkedHashSet<>();
        // permissions can be null, in which case nothing matches and the method returns null
        // instead of throwing.
        if (info.permissions != null) {
            for (PermissionInfo permission : info.permissions) {
                // PROTECTION_MASK_BASE strips the extra flag bits from protectionLevel, so only
                // the base level is compared with PROTECTION_DANGEROUS.
                if ((permission.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
                        && granted.contains(permission.name)) {
                    matched.add(permission.name);
                }
            }
        }
        return matched.isEmpty() ? null : new SuspiciousAppInfo(info, "declared permissions", matched);
    }

    public String describe(SuspiciousAppInfo info) {
        return info.getPackageInfo().packageName + ": " + info.getReason() + " " + info.getDetails();
    }

    public ArrayList<SuspiciousAppInfo> findRiskyServices() throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Each findRisky method hands find its own action list, reason label and PackageManager
        // query; flags 0 adds no extra match filters.
        return find(rules.serviceActions, "service", intent -> pm.queryIntentServices(intent, 0));
    }

    public ArrayList<SuspiciousAppInfo> findRiskyReceivers() throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return find(rules.receiverActions, "receiver", intent -> pm.queryBroadcastReceivers(intent, 0));
    }

    public ArrayList<SuspiciousAppInfo> findRiskyProviders() throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return find(rules.providerActions, "provider", intent -> pm.queryIntentContentProviders(intent, 0));
    }

    public ArrayList<SuspiciousAppInfo> findRiskyActivities() throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return find(rules.activityActions, "activity", intent -> pm.queryIntentActivities(intent, 0));
    }

    /** The apps set as default handlers of the rules' actions. */
    public ArrayList<SuspiciousAppInfo> findRiskyDefaults() throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return find(rules.defaultActions, "default", intent -> {
            // MATCH_DEFAULT_ONLY limits the lookup to activities accepting the default category; a
            // null answer becomes an empty list so find records no match.
            ResolveInfo resolved = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return resolved == null ? Collections.emptyList() : Collections.singletonList(resolved);
        });
    }

    /** Non-system, non-excluded apps whose components answer the actions, with the actions each answers; null without actions. */
    private ArrayList<SuspiciousAppInfo> find(List<String> actions, String reason, Function<Intent, List<ResolveInfo>> query)
            throws PackageManager.NameNotFoundException {
        // Null, rather than an empty list, lets the caller tell a category with no configured
        // actions from one whose actions no qualifying app answered.
        if (actions.isEmpty()) {
            return null;
        }
        // Keyed by package name in first-seen order, so a package answering several actions yields
        // one SuspiciousAppInfo. Example: actions A and B both resolving to one package give a
        // single entry with details {A, B}.
        Map<String, Set<String>> matches = new LinkedHashMap<>();
        for (String action : actions) {
            for (ResolveInfo resolved : query.apply(new Intent(action))) {
                // Activity, service and provider queries each fill their own field of ResolveInfo,
                // so the first non-null one is the matched component.
                ComponentInfo component = resolved.activityInfo != null ? resolved.activityInfo
                        : resolved.serviceInfo != null ? resolved.serviceInfo : resolved.providerInfo;
                ApplicationInfo app = component.applicationInfo;
                // skip system and updated system apps
                if ((app.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0 && !rules.excludedPackages.contains(app.packageName)) {
                    matches.computeIfAbsent(app.packageName, name -> new LinkedHashSet<>()).add(action);
                }
            }
        }
        ArrayList<SuspiciousAppInfo> found = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (Map.Entry<String, Set<String>> match : matches.entrySet()) {
            // Fetches each matched package again with flags 0; if it was removed since the query,
            // NameNotFoundException aborts the whole result.
            found.add(new SuspiciousAppInfo(pm.getPackageInfo(match.getKey(), 0), reason, match.getValue()));
        }
        return found;
    }
}

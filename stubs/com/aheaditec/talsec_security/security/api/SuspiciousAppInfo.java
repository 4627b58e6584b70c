// Stand-in for the security SDK's public SuspiciousAppInfo type: the members this project calls, written from its callers.
package com.aheaditec.talsec_security.security.api;

import android.content.pm.PackageInfo;

import java.util.Set;

public class SuspiciousAppInfo {
    private final PackageInfo packageInfo;
    private final String reason;
    private final Set details;

    public SuspiciousAppInfo(PackageInfo packageInfo, String reason, Set details) {
        this.packageInfo = packageInfo;
        this.reason = reason;
        this.details = details;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public String getReason() {
        return reason;
    }

    public Set getDetails() {
        return details;
    }
}

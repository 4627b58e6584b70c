package app.crypto;

import android.content.Context;

/** The stores the package scan reads: the allow list and the last seen update time of clean packages. */
public final class ScanConfigHolder {
    public static boolean ready;
    public static PackageStore allowList;
    public static PackageStore updateCache;

    private ScanConfigHolder() {
    }

    public static void init(Context context) {
        allowList = new PackageStore(context, "scan_allow_list");
        updateCache = new PackageStore(context, "scan_update_cache");
        ready = true;
    }

    /** Stand-in for the string decoder: decodes nothing, the bytes stay as they are. */
    public static void decode(byte[] out, byte[] key) {
    }
}

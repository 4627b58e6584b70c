/*
 * Runs one of five unrelated actions behind a single Function0, chosen by kind, with the three
 * untyped fields cast to whatever that action needs. Kind 2 scans installed packages. Packages
 * that are not on the allow list and whose update time differs from the cached one are inspected,
 * flagged ones go into the caller's set and clean ones get their update time cached. An optional
 * permission pass then gathers timed findings, and the result records whether either pass found
 * anything and whether the package list could be read. The other kinds unregister a network
 * callback, store worker progress in a database transaction, read a battery mode with
 * cancellation, or apply an update to named periodic work.
 */
package app.security.scan;

import support.IndexedRunnable;

import workutil.TaskExecutor;
import workutil.WorkProgressUpdater;

import app.crypto.AppPermissionScanner;
import app.crypto.FindingCollector;
import app.crypto.PackageFinding;
import app.crypto.PackageStore;
import app.crypto.ScanConfig;
import app.crypto.ScanConfigHolder;
import app.crypto.ScanResult;
import app.crypto.SuspiciousAppScanner;
import app.crypto.TimedScanEntry;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.CancellationSignal;

import androidx.work.impl.WorkDatabase;

import com.aheaditec.talsec_security.security.api.SuspiciousAppInfo;

import io.e4a.galaxy.device.AndroidOemBatteryModeReader;

import kotlin.jvm.functions.Function0;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import internal.NetworkState;
import kotlin.jvm.internal.Intrinsics;

import net.NetworkCallbackAdapter;

import kotlin.Unit;

import util.CancellableSupport;
import util.HashUtils;

import workmanager.plugin.WorkNameRecord;
import workmanager.plugin.WorkProgressDao;
import workmanager.plugin.WorkProgressRecord;
import workmanager.plugin.WorkSpecDao;
import workmanager.plugin.WorkSpecRecord;

import work.Configuration;
import work.ExistingWorkPolicy;
import work.OperationRequest;
import work.PeriodicOperationRequest;
import work.UpdateResult;
import work.WorkData;
import work.WorkLogger;
import work.WorkState;

import workruntime.EnqueueRunnable;
import workruntime.Processor;
import workruntime.Scheduler;
import workruntime.ScheduleUtils;
import workruntime.UpdateWorkRunnable;
import workruntime.WorkUpdater;

/**
 * Implements Function0 so an instance can be passed wherever a no-argument Kotlin function is
 * expected; invoke is the only entry point, and its behaviour is fixed at construction by kind.
 */
public final class PackageScanTask implements Function0 {
    /**
     * Selects the branch of invoke: 0, 1, 2 and 3 have their own cases, and every other value
     * falls to the named-work update.
     */
    public final int kind;
    /**
     * The three Object slots carry the arguments for the chosen kind and are cast only inside
     * invoke or scanPackages, so a mismatched type fails there with a ClassCastException rather
     * than at construction.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Takes kind last although it is the first field; the other arguments map in order onto first,
     * second and third.
     */
    public PackageScanTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Two-pass scan returning a ScanResult of three flags. It expects a SuspiciousAppScanner, a
     * Context and a LinkedHashSet in the three slots, and adds each flagged package to that set,
     * which the caller keeps after the call.
     */
    private final Object scanPackages() {
        SuspiciousAppScanner scanner = (SuspiciousAppScanner) first;
        Context context = (Context) second;
        Set suspiciousApps = (LinkedHashSet) third;
        // the decoded strings below are interned but not used further
        byte[] firstBuffer = {};
        int firstMask = (~SuspiciousAppScanner.class.getName().length() | 0x659f1f79) & 0x1f0c6a22;
        SuspiciousAppScanner.decode(firstBuffer,
                new byte[]{20, -39, 5, -16,
                (byte) (0xbf9e6ba0 ^ -1601044096 - (~(SuspiciousAppScanner.class.getName().length() & 0x1a826083) | 0xa0920181) + firstMask),
                -106, 14, -102});
        Charset charset = StandardCharsets.UTF_8;
        new String(firstBuffer, charset).intern();
        int secondMask = (~SuspiciousAppScanner.class.getName().length() | 0xcdfc780f) & 0x2d05a8a;
        int nameLength = SuspiciousAppScanner.class.getName().length();
        byte[] secondBuffer = {};
        SuspiciousAppScanner.decode(secondBuffer, new byte[]{});
        new String(secondBuffer, charset).intern();
        byte[] thirdBuffer = new byte[15];
        thirdBuffer[0] = -67;
        thirdBuffer[1] = -75;
        thirdBuffer[2] = -61;
        thirdBuffer[3] = -103;
        thirdBuffer[4] = -30;
        thirdBuffer[5] = 35;
        thirdBuffer[((~SuspiciousAppScanner.class.getName().length() | 0xb34db869) & 0xf1350c9)
                + (SuspiciousAppScanner.class.getName().length() & 0x8c924082 | 0x90800506) ^ 0x9f9355c9] = -31;
        thirdBuffer[7] = 85;
        thirdBuffer[8] = 114;
        thirdBuffer[9] = -37;
        thirdBuffer[10] = -26;
        thirdBuffer[11] = -29;
        thirdBuffer[12] = 8;
        thirdBuffer[13] = -78;
        thirdBuffer[14] = -112;
        int thirdMask = 379092432 - (~~SuspiciousAppScanner.class.getName().length() | 0x16987dd1) & 0x22c900c5;
        int lengthBits = SuspiciousAppScanner.class.getName().length() & 0x38510404;
        long seed = 420488200;
        long lengthWide = lengthBits;
        long spread = HashUtils.combine((((seed >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 48,
                (((seed >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)
                << 32 | ((((seed >>> 8 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 16
                | ((seed & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L),
                (((lengthWide >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)
                << 48 | ((((lengthWide >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                & 0x5555L) << 32 | ((((lengthWide >>> 8 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                * 72624976668147841L >>> 49 & 0x5555L) << 16)
                + (((lengthWide & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L)),
                6148914691236517205L);
        long topBits = spread >>> 48 & 0xaaaaL;
        long topPairs = (topBits >>> 2 | topBits >>> 1) & 0x33333333L;
        long topNibbles = (topPairs >>> 2 | topPairs) & 0xf0f0f0fL;
        long upperBits = spread >>> 32 & 0xaaaaL;
        long upperPairs = (upperBits >>> 2 | upperBits >>> 1) & 0x33333333L;
        long upperNibbles = (upperPairs >>> 2 | upperPairs) & 0xf0f0f0fL;
        long lowerBits = spread >>> 16 & 0xaaaaL;
        long lowerPairs = (lowerBits >>> 2 | lowerBits >>> 1) & 0x33333333L;
        long lowerNibbles = (lowerPairs >>> 2 | lowerPairs) & 0xf0f0f0fL;
        long bottomBits = spread & 0xaaaaL;
        long bottomPairs = (bottomBits >>> 2 | bottomBits >>> 1) & 0x33333333L;
        long bottomNibbles = (bottomPairs | bottomPairs >>> 2) & 0xf0f0f0fL;
        int packed = (int) (((bottomNibbles | bottomNibbles >>> 4) & 0xff00ffL) + ((((lowerNibbles >>> 4 | lowerNibbles) & 0xff00ffL) << 8)
                + (((upperNibbles >>> 4 | upperNibbles) & 0xff00ffL) << 16 | ((topNibbles >>> 4 | topNibbles) & 0xff00ffL) << 24)));
        int negatedMask = -thirdMask;
        SuspiciousAppScanner.decode(thirdBuffer,
                new byte[]{});
        new String(thirdBuffer, charset).intern();

        // Without a scan configuration the whole package pass is skipped, the set passed in is
        // left as it was and listed stays true, so only the permission pass below can contribute.
        ScanConfig scanConfig = scanner.scanConfig;
        EmptyList emptyList = EmptyList.INSTANCE;
        // Becomes false only when the package manager throws while listing packages; a missing
        // package manager still counts as listed.
        boolean listed = true;
        if (scanConfig != null) {
            // Holds only the per-package collectors that actually gathered entries, so
            // reportFindings receives at most one per flagged package.
            LinkedHashSet collectors = new LinkedHashSet<>();
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> installedPackages;
            if (packageManager != null) {
                try {
                    // Both flags are requested so that each PackageInfo carries its permission
                    // lists and metadata for inspectPackage.
                    installedPackages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);
                } catch (Exception e) {
                    // an unreadable package list is reported in the result, and the permission scan still runs
                    listed = false;
                    installedPackages = null;
                }
            } else {
                installedPackages = null;
            }
            // A null list, from a missing manager or a failed call, is replaced by the shared
            // empty list, so the loop runs zero times.
            for (PackageInfo packageInfo : (Iterable<PackageInfo>) (installedPackages == null ? emptyList : installedPackages)) {
                String packageName = packageInfo.packageName;
                byte[] nameKeyBuffer = {};
                SuspiciousAppScanner.decode(nameKeyBuffer, new byte[]{});
                Charset utf8 = StandardCharsets.UTF_8;
                new String(nameKeyBuffer, utf8).intern();
                byte[] allowListKeyBuffer = {};
                int flagMask = (~(ScanConfigHolder.ready ? 1 : 0) | 0xbe56e8ae) & 0xd442a860;
                ScanConfigHolder.decode(allowListKeyBuffer,
                        new byte[]{});
                new String(allowListKeyBuffer, utf8).intern();
                // The allow list is read from static state for each package; an allow-listed name
                // skips both inspection and the update cache.
                PackageStore allowList = ScanConfigHolder.allowList;
                if (allowList == null) {
                    byte[] allowListMessage = {};
                    ScanConfigHolder.decode(allowListMessage, new byte[]{});
                    // The Kotlin helper throws UninitializedPropertyAccessException with the
                    // message built just above, so the next statement is never reached; the whole
                    // scan stops, not just this package.
                    Intrinsics.throwUninitializedPropertyAccessException(new String(allowListMessage, utf8).intern());
                    throw null;
                }
                if (!allowList.contains(packageName)) {
                    // Read before the cache lookup so the comparison uses the time the package
                    // manager reports now.
                    long lastUpdateTime = packageInfo.lastUpdateTime;
                    byte[] cacheKeyBuffer = {};
                    int inverseFlag = ~(ScanConfigHolder.ready ? 1 : 0);
                    ScanConfigHolder.decode(cacheKeyBuffer,
                            new byte[]{});
                    new String(cacheKeyBuffer, utf8).intern();
                    PackageStore updateCache = ScanConfigHolder.updateCache;
                    // When the update cache is null, control leaves this block and reaches the
                    // throwing code below; the continue at the end of the block keeps that code
                    // from running when the cache is present.
                    if (updateCache != null) {
                        // only packages changed since the last recorded update time are inspected
                        if (!Intrinsics.areEqual(updateCache.get(packageName), String.valueOf(lastUpdateTime))) {
                            // A fresh collector per package lets the code tell afterwards whether
                            // this particular package produced entries.
                            FindingCollector collector = new FindingCollector();
                            // A non-null finding marks the package as suspicious; null means it
                            // passed, and its update time is then cached.
                            PackageFinding finding = scanner.inspectPackage(packageManager, packageInfo, collector);
                            if (finding != null) {
                                // A flagged package whose collector stayed empty still lands in
                                // the suspicious set but sends nothing to reportFindings.
                                if (!collector.entries.isEmpty()) {
                                    collectors.add(collector);
                                }
                                String reason = finding.reason;
                                Set details = finding.details;
                                // Flagged packages are not written to the update cache, so they
                                // are inspected again on every run until they stop being flagged.
                                suspiciousApps.add(new SuspiciousAppInfo(packageInfo, reason, details));
                            } else {
                                // clean package: remember its update time
                                long updatedAt = packageInfo.lastUpdateTime;
                                byte[] storeBuffer = {};
                                byte[] storeCipher = new byte[11];
                                int readyBit = ScanConfigHolder.ready ? 1 : 0;
                                int notReady = ~readyBit;
                                int readyMask = (notReady | 0x19e3060e) & 0x14236044;
                                long cacheSeed = -1946132287;
                                long readyWide = readyBit;
                                long cacheSpread = ((((cacheSeed >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                                        * 72624976668147841L >>> 49 & 0x5555L) << 48) + ((((cacheSeed >>> 16 & 0xffL)
                                        * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                                        & 0x5555L) << 32 | ((((cacheSeed >>> 8 & 0xffL) * 72340172838076673L
                                        & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16 | ((cacheSeed
                                        & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                                        & 0x5555L)) + (((((readyWide >>> 24 & 0xffL) * 72340172838076673L
                                        & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 48) + (((((readyWide
                                        >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L
                                        >>> 49 & 0x5555L) << 32) + (((((readyWide >>> 8 & 0xffL) * 72340172838076673L
                                        & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16) + (((readyWide
                                        & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                                        & 0x5555L))));
                                long cacheTopBits = cacheSpread >>> 48 & 0xaaaaL;
                                long cacheTopPairs = (cacheTopBits >>> 2 | cacheTopBits >>> 1) & 0x33333333L;
                                long cacheTopNibbles = (cacheTopPairs >>> 2 | cacheTopPairs) & 0xf0f0f0fL;
                                long cacheUpperBits = cacheSpread >>> 32 & 0xaaaaL;
                                long cacheUpperPairs = (cacheUpperBits >>> 2 | cacheUpperBits >>> 1) & 0x33333333L;
                                long cacheUpperNibbles = (cacheUpperPairs >>> 2 | cacheUpperPairs) & 0xf0f0f0fL;
                                long cacheLowerBits = cacheSpread >>> 16 & 0xaaaaL;
                                long cacheLowerPairs = (cacheLowerBits >>> 2 | cacheLowerBits >>> 1) & 0x33333333L;
                                long cacheLowerNibbles = (cacheLowerPairs >>> 2 | cacheLowerPairs) & 0xf0f0f0fL;
                                long cacheBottomBits = cacheSpread & 0xaaaaL;
                                long cacheBottomPairs = (cacheBottomBits >>> 2 | cacheBottomBits >>> 1) & 0x33333333L;
                                long cacheBottomNibbles = (cacheBottomPairs >>> 2 | cacheBottomPairs) & 0xf0f0f0fL;
                                int cacheIndexMask = (int) ((cacheBottomNibbles >>> 4 | cacheBottomNibbles) & 0xff00ffL
                                        | (((cacheLowerNibbles >>> 4 | cacheLowerNibbles) & 0xff00ffL) << 8
                                        | (((cacheUpperNibbles >>> 4 | cacheUpperNibbles) & 0xff00ffL) << 16)
                                        + (((cacheTopNibbles >>> 4 | cacheTopNibbles) & 0xff00ffL) << 24))) | 0x88800181;
                                storeCipher[(cacheIndexMask & readyMask) * 2 + (cacheIndexMask ^ readyMask) ^ 0x9ca361c5] = -107;
                                storeCipher[1] = -69;
                                storeCipher[((0x2b3f8d18 | notReady) & 0x119440a) - 1610349696 ^ 0xa11d4788] = 35;
                                storeCipher[3] = -13;
                                storeCipher[4] = -52;
                                storeCipher[5] = -85;
                                storeCipher[6] = 63;
                                storeCipher[7] = -69;
                                storeCipher[8] = 18;
                                storeCipher[9] = -67;
                                storeCipher[10] = 49;
                                ScanConfigHolder.decode(storeBuffer, storeCipher);
                                new String(storeBuffer, utf8).intern();
                                // The cache is fetched again rather than reusing the earlier
                                // reference; if it is null at this point, the scan stops with the
                                // exception built below.
                                PackageStore cache = ScanConfigHolder.updateCache;
                                if (cache == null) {
                                    byte[] missingCacheMessage = new byte[14];
                                    missingCacheMessage[0] = 76;
                                    missingCacheMessage[1] = -86;
                                    missingCacheMessage[2] = 87;
                                    missingCacheMessage[3] = -33;
                                    missingCacheMessage[4] = -36;
                                    missingCacheMessage[5] = -69;
                                    missingCacheMessage[6] = 15;
                                    int readyFlag = ScanConfigHolder.ready ? 1 : 0;
                                    int notReadyFlag = ~readyFlag;
                                    missingCacheMessage[7] = (byte) (((0x19f34fea | notReadyFlag) & 0x8802d042) + 69206037 ^ 0x8c22d052);
                                    missingCacheMessage[8] = -1;
                                    missingCacheMessage[9] = -98;
                                    int messageMask = (~notReadyFlag & readyFlag & 0xe209beff) - 502677761 + notReadyFlag
                                            - (0xe209beff & (readyFlag | notReadyFlag))
                                            & 0x60188853;
                                    long messageSeed = -1935666012;
                                    long zeroWide = 0;
                                    long messageSpread = ((((messageSeed >>> 24 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                                            * 72624976668147841L >>> 49 & 0x5555L) << 48 | ((((messageSeed >>> 16 & 0xffL)
                                            * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                                            & 0x5555L) << 32 | ((((messageSeed >>> 8 & 0xffL) * 72340172838076673L
                                            & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 16 | ((messageSeed
                                            & 0xffL) * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L
                                            >>> 49 & 0x5555L))) + (((((zeroWide >>> 24 & 0xffL) * 72340172838076673L
                                            & 0x8040201008040201L) * 72624976668147841L >>> 49 & 0x5555L) << 48)
                                            + ((((zeroWide >>> 16 & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                                            * 72624976668147841L >>> 49 & 0x5555L) << 32 | ((((zeroWide >>> 8 & 0xffL)
                                            * 72340172838076673L & 0x8040201008040201L) * 72624976668147841L >>> 49
                                            & 0x5555L) << 16 | ((zeroWide & 0xffL) * 72340172838076673L & 0x8040201008040201L)
                                            * 72624976668147841L >>> 49 & 0x5555L))) + 6148914691236517205L;
                                    long messageTopBits = messageSpread >>> 48 & 0xaaaaL;
                                    long messageTopPairs = (messageTopBits >>> 2 | messageTopBits >>> 1) & 0x33333333L;
                                    long messageTopNibbles = (messageTopPairs | messageTopPairs >>> 2) & 0xf0f0f0fL;
                                    long messageUpperBits = messageSpread >>> 32 & 0xaaaaL;
                                    long messageUpperPairs = (messageUpperBits >>> 2 | messageUpperBits >>> 1) & 0x33333333L;
                                    long messageUpperNibbles = (messageUpperPairs >>> 2 | messageUpperPairs) & 0xf0f0f0fL;
                                    long messageLowerBits = messageSpread >>> 16 & 0xaaaaL;
                                    long messageLowerPairs = (messageLowerBits >>> 2 | messageLowerBits >>> 1) & 0x33333333L;
                                    long messageLowerNibbles = (messageLowerPairs >>> 2 | messageLowerPairs) & 0xf0f0f0fL;
                                    long messageBottomBits = messageSpread & 0xaaaaL;
                                    long messageBottomPairs = (messageBottomBits >>> 2 | messageBottomBits >>> 1) & 0x33333333L;
                                    long messageBottomNibbles = (messageBottomPairs | messageBottomPairs >>> 2) & 0xf0f0f0fL;
                                    missingCacheMessage[10] = (byte) (messageMask + (int) (((messageBottomNibbles | messageBottomNibbles >>> 4)
                                            & 0xff00ffL) + ((((messageLowerNibbles >>> 4 | messageLowerNibbles)
                                            & 0xff00ffL) << 8) + (((messageTopNibbles | messageTopNibbles >>> 4) & 0xff00ffL) << 24
                                            | ((messageUpperNibbles >>> 4 | messageUpperNibbles) & 0xff00ffL) << 16))) ^ 0x13476369);
                                    missingCacheMessage[11] = -55;
                                    missingCacheMessage[((0x7bfd0ea0 | notReadyFlag) & 0x8c92b01) + (0x40207129 & readyFlag | 0x4024d028) ^ 0x48edfb25] = 56;
                                    missingCacheMessage[13] = -115;
                                    byte[] missingCacheCipher = new byte[14];
                                    missingCacheCipher[0] = 24;
                                    missingCacheCipher[1] = -14;
                                    missingCacheCipher[2] = 28;
                                    missingCacheCipher[3] = -43;
                                    missingCacheCipher[4] = -96;
                                    missingCacheCipher[5] = 14;
                                    missingCacheCipher[6] = 86;
                                    int cipherMask = -(~((0x3f6d005f | notReadyFlag) - notReadyFlag) & 0x4cc00a02);
                                    missingCacheCipher[0x6ec80b15 ^ (0x22080110 ^ cipherMask) - (cipherMask & 0xddf7feef) * 2] = 112;
                                    missingCacheCipher[0xd1fa854b ^ ((notReadyFlag | 0xfae39cbe) & 0xc0aa0143) + (readyFlag & 0x488141 | 0x11508400)] = -125;
                                    missingCacheCipher[9] = 30;
                                    missingCacheCipher[10] = -36;
                                    missingCacheCipher[11] = -44;
                                    missingCacheCipher[12] = 76;
                                    missingCacheCipher[13] = -2;
                                    // The exception message is produced at run time by decoding
                                    // the message array with the cipher array.
                                    ScanConfigHolder.decode(missingCacheMessage, missingCacheCipher);
                                    Intrinsics.throwUninitializedPropertyAccessException(new String(missingCacheMessage, utf8).intern());
                                    throw null;
                                }
                                // The value is the decimal string of lastUpdateTime, the same form
                                // compared at the lookup above. Storing 12345 as "12345" makes the
                                // next run find an equal value and skip the package until its
                                // update time changes.
                                cache.put(packageName, String.valueOf(updatedAt));
                            }
                        }
                        continue;
                    }
                    // Reached only when the update cache was null for a package not on the allow
                    // list; the message is assembled in this array and decoded with the cipher
                    // array before being thrown.
                    byte[] missingStoreMessage = new byte[14];
                    int inverseReady = ~(ScanConfigHolder.ready ? 1 : 0);
                    missingStoreMessage[((0x76759612 | inverseReady) & 0x17a8c484) - 2147155864 ^ 0x97adc4ec] = -92;
                    missingStoreMessage[1] = -104;
                    missingStoreMessage[2] = 28;
                    missingStoreMessage[3] = 94;
                    missingStoreMessage[4] = (byte) (((-inverseReady - 1 | 0x82b5ae8d) + inverseReady + 2102022515 & 0x32424220) + 1141114128 ^ 0x89b9b8a9);
                    missingStoreMessage[5] = -5;
                    missingStoreMessage[6] = 11;
                    missingStoreMessage[7] = -80;
                    missingStoreMessage[8] = 100;
                    missingStoreMessage[9] = -126;
                    missingStoreMessage[10] = -81;
                    missingStoreMessage[11] = 10;
                    missingStoreMessage[12] = 77;
                    missingStoreMessage[13] = -117;
                    byte[] missingStoreCipher = new byte[14];
                    missingStoreCipher[0] = -80;
                    missingStoreCipher[1] = 32;
                    missingStoreCipher[2] = 100;
                    missingStoreCipher[3] = 86;
                    missingStoreCipher[4] = -37;
                    missingStoreCipher[5] = -50;
                    missingStoreCipher[6] = 89;
                    int cipherIndexMask = (inverseReady | 0xe00af1d9) & 0x2ee048 ^ 0x19800c20;
                    missingStoreCipher[cipherIndexMask + 430894191 - (cipherIndexMask & 0x19aeec6f) * 2] = -5;
                    missingStoreCipher[8] = -22;
                    missingStoreCipher[9] = 33;
                    missingStoreCipher[10] = -85;
                    missingStoreCipher[11] = -111;
                    missingStoreCipher[12] = 57;
                    missingStoreCipher[13] = -8;
                    ScanConfigHolder.decode(missingStoreMessage, missingStoreCipher);
                    Intrinsics.throwUninitializedPropertyAccessException(new String(missingStoreMessage, utf8).intern());
                    throw null;
                }
            }
            // Reporting happens once, after the loop, and only if some package produced collector
            // entries.
            if (!collectors.isEmpty()) {
                scanner.reportFindings(collectors);
            }
        }

        // Ends up as the permission findings, or the empty list when that pass is disabled; only
        // its emptiness reaches the result.
        List list;
        // The permission pass does not depend on scanConfig and runs even when the package pass
        // above was skipped or its listing failed.
        if (scanner.permissionScanEnabled) {
            AppPermissionScanner appPermissionScanner = new AppPermissionScanner(context, scanner.permissionRules);
            // Every finding from the per-package checks and the component searches is appended
            // here in the order it is found.
            ArrayList permissionFindings = new ArrayList<>();

            // One try covers the package loop and all five component searches, so an exception in
            // any of them stops everything after it while keeping the entries already added.
            try {
                PackageManager permissionPackageManager = appPermissionScanner.context.getPackageManager();
                Iterable packages;
                // A second listing with only GET_PERMISSIONS; a null manager or a null result
                // yields the empty list, and the loop does nothing.
                if (permissionPackageManager == null || (packages = permissionPackageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)) == null) {
                    packages = emptyList;
                }

                for (PackageInfo packageInfo : (Iterable<PackageInfo>) packages) {
                    // A package with no ApplicationInfo is treated as non-system and is still
                    // checked, provided isExcluded does not reject it.
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // skip system and updated system apps
                    if ((applicationInfo == null || (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) && !appPermissionScanner.isExcluded(packageInfo)) {
                        String[] requestedPermissions = packageInfo.requestedPermissions;
                        // Both the requested names and their flags are needed to work out which
                        // permissions are granted; a package missing either is skipped without a
                        // finding.
                        if (requestedPermissions != null) {
                            int[] permissionFlags = packageInfo.requestedPermissionsFlags;
                            if (permissionFlags != null) {
                                // The same granted set feeds all four checks below, so each
                                // package is examined once against each check.
                                Set<String> grantedPermissions = AppPermissionScanner.grantedPermissions(requestedPermissions, permissionFlags);
                                // Each check is timed in wall-clock milliseconds; if the clock
                                // reads 1000 before and 1004 after, the entry records 4.
                                long setStart = System.currentTimeMillis();
                                SuspiciousAppInfo setMatch = appPermissionScanner.checkPermissionSet(packageInfo, grantedPermissions);
                                long setElapsed = System.currentTimeMillis() - setStart;
                                // A check that returns null adds nothing; a match is wrapped with
                                // its duration and the text from describe.
                                TimedScanEntry setEntry = setMatch != null ? new TimedScanEntry(setMatch, setElapsed, appPermissionScanner.describe(setMatch)) : null;
                                if (setEntry != null) {
                                    permissionFindings.add(setEntry);
                                }
                                long combinationStart = System.currentTimeMillis();
                                SuspiciousAppInfo combinationMatch = appPermissionScanner.checkPermissionCombination(packageInfo, grantedPermissions);
                                long combinationElapsed = System.currentTimeMillis() - combinationStart;
                                TimedScanEntry combinationEntry = combinationMatch != null ? new TimedScanEntry(combinationMatch, combinationElapsed, appPermissionScanner.describe(combinationMatch)) : null;
                                if (combinationEntry != null) {
                                    permissionFindings.add(combinationEntry);
                                }
                                long usageStart = System.currentTimeMillis();
                                SuspiciousAppInfo usageMatch = appPermissionScanner.checkPermissionUsage(packageInfo, grantedPermissions);
                                long usageElapsed = System.currentTimeMillis() - usageStart;

                                TimedScanEntry usageEntry = usageMatch != null ? new TimedScanEntry(usageMatch, usageElapsed, appPermissionScanner.describe(usageMatch)) : null;
                                if (usageEntry != null) {
                                    permissionFindings.add(usageEntry);
                                }
                                long declaredStart = System.currentTimeMillis();
                                // Called statically, unlike the three checks above, so it cannot
                                // draw on this scanner instance's rules or context.
                                SuspiciousAppInfo declaredMatch = AppPermissionScanner.checkDeclaredPermissions(packageInfo, grantedPermissions);
                                long declaredElapsed = System.currentTimeMillis() - declaredStart;
                                TimedScanEntry declaredEntry = declaredMatch != null ? new TimedScanEntry(declaredMatch, declaredElapsed, appPermissionScanner.describe(declaredMatch)) : null;
                                if (declaredEntry != null) {
                                    permissionFindings.add(declaredEntry);
                                }
                            }
                        }
                    }
                }
                // The five component searches run once for all packages, after the per-package
                // loop, and the per-package filter above does not apply to them here.
                long servicesStart = System.currentTimeMillis();
                ArrayList<SuspiciousAppInfo> serviceApps = appPermissionScanner.findRiskyServices();
                long servicesElapsed = System.currentTimeMillis() - servicesStart;
                ArrayList serviceEntries;
                if (serviceApps != null) {
                    // Every entry from one search gets that search's total time: if
                    // findRiskyServices takes 30 ms and returns two apps, both entries record 30.
                    serviceEntries = new ArrayList(CollectionsKt.collectionSizeOrDefault(serviceApps, 10));
                    for (SuspiciousAppInfo suspiciousAppInfo : serviceApps) {
                        serviceEntries.add(new TimedScanEntry(suspiciousAppInfo, servicesElapsed, appPermissionScanner.describe(suspiciousAppInfo)));
                    }
                } else {
                    serviceEntries = null;
                }
                // A null result from a search adds nothing, and the same pattern repeats for
                // receivers, providers, activities and defaults below.
                if (serviceEntries != null) {
                    permissionFindings.addAll(serviceEntries);
                }
                long receiversStart = System.currentTimeMillis();
                ArrayList<SuspiciousAppInfo> receiverApps = appPermissionScanner.findRiskyReceivers();
                long receiversElapsed = System.currentTimeMillis() - receiversStart;
                ArrayList receiverEntries;
                if (receiverApps != null) {
                    receiverEntries = new ArrayList(CollectionsKt.collectionSizeOrDefault(receiverApps, 10));
                    for (SuspiciousAppInfo suspiciousAppInfo : receiverApps) {
                        receiverEntries.add(new TimedScanEntry(suspiciousAppInfo, receiversElapsed, appPermissionScanner.describe(suspiciousAppInfo)));
                    }
                } else {
                    receiverEntries = null;
                }
                if (receiverEntries != null) {
                    permissionFindings.addAll(receiverEntries);
                }
                long providersStart = System.currentTimeMillis();
                ArrayList<SuspiciousAppInfo> providerApps = appPermissionScanner.findRiskyProviders();
                long providersElapsed = System.currentTimeMillis() - providersStart;
                ArrayList providerEntries;
                if (providerApps != null) {
                    providerEntries = new ArrayList(CollectionsKt.collectionSizeOrDefault(providerApps, 10));
                    for (SuspiciousAppInfo suspiciousAppInfo : providerApps) {
                        providerEntries.add(new TimedScanEntry(suspiciousAppInfo, providersElapsed, appPermissionScanner.describe(suspiciousAppInfo)));
                    }
                } else {
                    providerEntries = null;
                }
                if (providerEntries != null) {
                    permissionFindings.addAll(providerEntries);
                }
                long activitiesStart = System.currentTimeMillis();
                ArrayList<SuspiciousAppInfo> activityApps = appPermissionScanner.findRiskyActivities();
                long activitiesElapsed = System.currentTimeMillis() - activitiesStart;
                ArrayList activityEntries;
                if (activityApps != null) {
                    activityEntries = new ArrayList(CollectionsKt.collectionSizeOrDefault(activityApps, 10));
                    for (SuspiciousAppInfo suspiciousAppInfo : activityApps) {
                        activityEntries.add(new TimedScanEntry(suspiciousAppInfo, activitiesElapsed, appPermissionScanner.describe(suspiciousAppInfo)));
                    }
                } else {
                    activityEntries = null;
                }
                if (activityEntries != null) {
                    permissionFindings.addAll(activityEntries);
                }
                long defaultsStart = System.currentTimeMillis();
                ArrayList<SuspiciousAppInfo> defaultApps = appPermissionScanner.findRiskyDefaults();
                long defaultsElapsed = System.currentTimeMillis() - defaultsStart;
                ArrayList defaultEntries;
                if (defaultApps != null) {
                    defaultEntries = new ArrayList(CollectionsKt.collectionSizeOrDefault(defaultApps, 10));
                    for (SuspiciousAppInfo suspiciousAppInfo : defaultApps) {
                        defaultEntries.add(new TimedScanEntry(suspiciousAppInfo, defaultsElapsed, appPermissionScanner.describe(suspiciousAppInfo)));
                    }
                } else {
                    defaultEntries = null;
                }
                if (defaultEntries != null) {
                    permissionFindings.addAll(defaultEntries);
                }
            } catch (Exception ignored) {
                // a failing scan keeps the findings collected so far
            }
            // reportPermissionFindings is called only with a non-empty list, including when the
            // try ended early.
            if (!permissionFindings.isEmpty()) {
                scanner.reportPermissionFindings(permissionFindings);
            }
            list = permissionFindings;
        } else {
            list = emptyList;
        }

        // True means the set is empty; entries the caller put in before the call also make this
        // false.
        boolean noSuspiciousApps = suspiciousApps.isEmpty();
        boolean noPermissionFindings = list.isEmpty();

        // Arguments go in the order no-suspicious-apps, listed, no-permission-findings: one
        // flagged package, a readable list and no permission hits give false, true, true.
        return new ScanResult(noSuspiciousApps, listed, noPermissionFindings);
    }

    @Override
    public final Object invoke() {
        // Each case casts the three slots to its own types; kind 2 returns the ScanResult, kind 1
        // returns null, kind 3 returns the reader's value and the rest return Unit.
        switch (this.kind) {
            case 0:
                // The callback is unregistered only while the state reports it as registered;
                // ConnectivityManager rejects a callback it does not know with
                // IllegalArgumentException.
                if (((NetworkState) this.first).registered) {
                    WorkLogger.get().debug(NetworkConstraintLog.TAG, "NetworkRequestConstraintController unregister callback");
                    ((ConnectivityManager) this.second).unregisterNetworkCallback((NetworkCallbackAdapter) this.third);
                }
                return Unit.INSTANCE;
            case 1:
                WorkProgressUpdater workProgressUpdater = (WorkProgressUpdater) this.first;
                UUID uuid = (UUID) this.second;
                WorkData workData = (WorkData) this.third;
                // The UUID's string form is the key for both the spec lookup and the progress
                // record.
                String id = uuid.toString();
                WorkLogger logger = WorkLogger.get();
                String tag = WorkProgressUpdater.TAG;
                logger.debug(tag, "Updating progress for " + uuid + " (" + workData + ")");
                // Lookup and write run in one transaction, so the state that is checked is the
                // state the progress is written against.
                WorkDatabase workDatabase = workProgressUpdater.workDatabase;
                workDatabase.beginTransaction();
                try {
                    WorkSpecRecord workSpec = workDatabase.workSpecDao().findById(id);
                    // A missing spec means the work record no longer exists, which the message
                    // attributes to progress being set after the worker finished.
                    if (workSpec == null) {
                        throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                    }
                    // Progress is stored only for running work; any other state is logged as a
                    // warning and nothing is written, yet the transaction still commits.
                    if (workSpec.state == WorkState.RUNNING) {
                        WorkProgressRecord progressRecord = new WorkProgressRecord(id, workData);
                        WorkProgressDao progressDao = workDatabase.workProgressDao();
                        // The record keys the new data by the id string and is written through the
                        // progress DAO's own database.
                        CancellableSupport.perform(progressDao.database, false, true, new IndexedRunnable(6, progressDao, progressRecord));
                    } else {
                        WorkLogger.get().warning(tag, "Ignoring setProgressAsync(...). WorkSpec (" + id + ") is not in a RUNNING state.");
                    }
                    workDatabase.setTransactionSuccessful();
                } catch (Throwable throwable) {
                    // On failure the error is logged and rethrown, and the finally ends the
                    // transaction without it being marked successful, so nothing from this attempt
                    // is kept.
                    try {
                        WorkLogger.get().error(tag, "Error updating Worker progress", throwable);
                        throw throwable;
                    } finally {
                        workDatabase.endTransaction();
                    }
                }
                // The normal path ends the transaction here, so each path calls endTransaction
                // exactly once.
                workDatabase.endTransaction();
                return null;
            case 2:
                return scanPackages();
            case 3:
                // Forwards the three slots unchanged to the battery-mode reader, together with the
                // cancellation signal.
                return AndroidOemBatteryModeReader.readCancellable((Function0) this.first, (AndroidOemBatteryModeReader) this.second, (CancellationSignal) this.third);
            // Any kind other than 0 to 3 updates named work: the name must map to at most one
            // record, and that record must be periodic.
            default:
                WorkUpdater workUpdater = (WorkUpdater) this.first;
                String workName = (String) this.second;
                OperationRequest operationRequest = (PeriodicOperationRequest) this.third;
                WorkSpecDao workSpecDao = workUpdater.workDatabase.workSpecDao();
                // Looks up every record registered under the name; the count decides between a
                // fresh enqueue, a replacement or an update.
                List nameRecords = workSpecDao.findByName(workName);
                // More than one record under the name means a chain, which this update cannot
                // apply to.
                if (nameRecords.size() > 1) {
                    throw new UnsupportedOperationException("Can't apply UPDATE policy to the chains of work.");
                }
                WorkNameRecord workNameRecord = (WorkNameRecord) CollectionsKt.firstOrNull(nameRecords);
                // With no existing work, the request is enqueued under the name with the KEEP
                // policy.
                if (workNameRecord == null) {
                    List requests = CollectionsKt.listOf(operationRequest);
                    TaskExecutor.execute(new EnqueueRunnable(workUpdater, workName, ExistingWorkPolicy.KEEP, requests, 0));
                } else {
                    String existingId = workNameRecord.id;
                    WorkSpecRecord existingSpec = workSpecDao.findById(existingId);
                    if (existingSpec == null) {
                        throw new IllegalStateException("WorkSpec with " + existingId + ", that matches a name \"" + workName + "\", wasn't found");
                    }
                    // Checked against the stored spec, so a one-time record under this name is
                    // rejected before any change is made.
                    if (!existingSpec.isPeriodic()) {
                        throw new UnsupportedOperationException("Can't update OneTimeWorker to Periodic Worker. Update operation must preserve worker's type.");
                    }
                    // Cancelled work is deleted and replaced by a fresh enqueue rather than
                    // updated.
                    if (workNameRecord.state == WorkState.CANCELLED) {
                        workSpecDao.delete(existingId);
                        List requests = CollectionsKt.listOf(operationRequest);
                        TaskExecutor.execute(new EnqueueRunnable(workUpdater, workName, ExistingWorkPolicy.KEEP, requests, 0));
                    } else {
                        // The new spec is built from the request but takes the existing record's
                        // id, so the update below targets the stored work.
                        WorkSpecRecord updatedSpec = WorkSpecRecord.copy(operationRequest.workSpec, workNameRecord.id, null, null, null, 0, 0L, 0, 0, 0L, 0, 33554430);
                        final Processor processor = workUpdater.processor;
                        final WorkDatabase updaterDatabase = workUpdater.workDatabase;
                        final Configuration configuration = workUpdater.configuration;
                        final List schedulers = workUpdater.schedulers;
                        final Set tags = operationRequest.tags;
                        String oneTime = "OneTime";
                        final String updatedId = updatedSpec.id;
                        WorkDatabase database = updaterDatabase;
                        // Re-read by id; finished work is left untouched, and the update is not
                        // applied.
                        WorkSpecRecord currentSpec = database.workSpecDao().findById(updatedId);
                        if (currentSpec == null) {
                            throw new IllegalArgumentException("Worker with " + updatedId + " doesn't exist");
                        }
                        if (currentSpec.state.isFinished()) {
                            UpdateResult updateResult = UpdateResult.NOT_APPLIED;
                        } else {
                            // XOR is true when exactly one side is periodic: a periodic record
                            // with a one-time request gives "Can't update Periodic Worker to
                            // OneTime Worker...".
                            if (currentSpec.isPeriodic() ^ updatedSpec.isPeriodic()) {
                                throw new UnsupportedOperationException(new StringBuilder("Can't update ")
                                        .append(currentSpec.isPeriodic() ? "Periodic" : "OneTime").append(" Worker to ")
                                        .append(updatedSpec.isPeriodic() ? "Periodic" : oneTime)
                                        .append(" Worker. Update operation must preserve worker's type.").toString());
                            }
                            boolean running;
                            // Checked under the processor's lock so the answer reflects one
                            // consistent view of the work it is running.
                            synchronized (processor.lock) {
                                running = processor.findRunningWork(updatedId) != null;
                            }
                            // Work that is not running is cancelled in every scheduler before the
                            // change and scheduled again afterwards; running work is left in
                            // place, and the flag is passed on to the update.
                            if (!running) {
                                Iterator it = schedulers.iterator();
                                while (it.hasNext()) {
                                    ((Scheduler) it.next()).cancel(updatedId);
                                }
                            }
                            // The spec change itself happens inside one database transaction.
                            database.runInTransaction(new UpdateWorkRunnable(database, currentSpec, updatedSpec, schedulers, updatedId, tags, running));
                            if (!running) {
                                ScheduleUtils.schedule(configuration, database, schedulers);
                            }
                            UpdateResult updateResult = UpdateResult.NOT_APPLIED;
                        }
                    }
                }
                // Every path through this case that does not throw returns Unit, whether the work
                // was enqueued, replaced, updated or left alone.
                return Unit.INSTANCE;
        }
    }
}

/*
 * Tests WorkQueryFunction, whose integer variant picks what invoke does with its one argument, by
 * calling variants through call and checking their results or effects. The variants used here
 * rethrow a logged failed Outcome, return shared constants and reply to a MethodChannel.Result.
 * Others read through an AndroidPermissionHost, run a callback on a new daemon thread, name an
 * exemption reason, canonicalize a File, pick a Job out of a context element or format map
 * entries. ConfigHost's factory and the shared none read handle get tests of their own.
 */
package workmanager.plugin;

import static org.junit.Assert.*;

import callbacks.VoidMapping;
import kotlin.collections.EmptyList;
import core.NoValue;
import core.Outcome;
import core.UnsupportedCallError;
import database.ConfigHost;
import database.OpenHelperConfig;
import io.e4a.galaxy.device.AndroidPermissionHost;
import io.e4a.galaxy.device.UnusedAppRestrictionsReadHandle;
import io.e4a.galaxy.device.UnusedAppRestrictionsSystemExemptionReason;
import io.flutter.plugin.common.MethodChannel;
import io.sentry.ShutdownHookIntegration;
import java.io.File;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlin.ResultKt;
import operations.OperationCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import paths.CanonicalPath;
import prefs.PreferenceKey;

@RunWith(RobolectricTestRunner.class)
public class WorkQueryFunctionVariantsTest {
    private static Object call(int variant, Object arg) {
        return new WorkQueryFunction(variant).invoke(arg);
    }

    @Test
    public void failedOutcomeIsLoggedAndRethrownSuccessGivesNoValue() {
        IllegalStateException failure = new IllegalStateException("boom");
        try {
            // Variant 5 must log under MethodCallHandlerSink and rethrow the very exception held
            // in the failed Result, which assertSame checks.
            call(5, new Outcome(ResultKt.createFailure(failure)));
            fail();
        } catch (IllegalStateException e) {
            assertSame(failure, e);
        }
        assertFalse(ShadowLog.getLogsForTag("MethodCallHandlerSink").isEmpty());
        assertSame(NoValue.INSTANCE, call(5, new Outcome("ok")));
    }

    @Test(expected = UnsupportedCallError.class)
    public void configHostFunctionAlwaysThrows() {
        new ConfigHost().factory.invoke(new OpenHelperConfig("work.db"));
    }

    @Test
    public void constantVariants() {
        // Variants 10, 11 and 21 return shared singletons, compared by identity; 10 accepts a null
        // argument.
        assertSame(VoidMapping.RESULT, call(10, null));
        assertSame(NoValue.INSTANCE, call(11, new Outcome("ok")));
        assertSame(EmptyList.INSTANCE, call(21, RuntimeEnvironment.getApplication()));
        assertEquals(false, call(12, new ShutdownHookIntegration()));
    }

    @Test
    public void handlerRepliesAndReadsThroughHost() {
        Map<String, Object> battery = Collections.singletonMap("state", "ON");
        AndroidPermissionHost host = new AndroidPermissionHost() {
            public Boolean isSystemPackage(String p) { return false; }
            public Boolean isAccessibilityServiceEnabled() { return false; }
            public Map<String, Object> readBatteryNoRestrictions() { return battery; }
            public Map<String, Object> readBatteryNoRestrictionsDiagnostics() { return Collections.emptyMap(); }
            public boolean startBatteryNoRestrictionsCapture() { return false; }
            public boolean clearBatteryNoRestrictionsCapture() { return false; }
        };
        List<Object> replies = new ArrayList<>();
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object r) { replies.add(r); }
            public void error(String c, String m, Object d) { fail(); }
            public void notImplemented() { fail(); }
        };
        // Variant 13 answers the Result once through success and returns what it sent, whose text
        // names activity_unavailable.
        Object sent = call(13, result);
        assertEquals(Collections.singletonList(sent), replies);
        assertTrue(sent.toString().contains("activity_unavailable"));
        // Variant 14 reports NO_INFO although the host's map says ON, while variant 15 returns
        // that very map object.
        assertEquals("NO_INFO", ((Map<?, ?>) call(14, host)).get("state"));
        assertSame(battery, call(15, host));
        assertEquals(Collections.emptyMap(), call(16, host));
    }

    @Test
    public void cancellationRunsOnItsOwnDaemonThread() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        Thread[] runner = new Thread[1];
        // Records its thread so the test can prove it ran on the thread that variant 17 returned.
        OperationCallback cancellation = () -> {
            runner[0] = Thread.currentThread();
            ran.countDown();
        };
        Thread thread = (Thread) call(17, cancellation);
        // The latch also makes runner[0], written on the other thread, visible here before it is
        // read.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertSame(thread, runner[0]);
        assertTrue(thread.isDaemon());
    }

    @Test
    public void reasonPathAndJobVariants() throws Exception {
        assertEquals("deviceAdmin", call(18, UnusedAppRestrictionsSystemExemptionReason.DEVICE_ADMIN));
        File base = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
        // a/./b/../c collapses to a/c: the dot is dropped and .. cancels b. The base is canonical,
        // so a symlinked temp directory cannot skew the match.
        CanonicalPath path = (CanonicalPath) call(19, new File(base, "a/./b/../c"));
        assertEquals(new File(base, "a/c").getPath(), path.path);
        Job job = JobKt.Job(null);
        // Variant 20 gives back a Job argument, and null for a CoroutineName or for null.
        assertSame(job, call(20, job));
        assertNull(call(20, new CoroutineName("other")));
        assertNull(call(20, null));
    }

    @Test
    public void entriesAreFormatted() {
        PreferenceKey key = new PreferenceKey("k");
        // Variant 22 indents two spaces and joins byte values with commas; variant 99 writes key :
        // [items]. Both print a null value as null.
        assertEquals("  k = 1, 2, 3", call(22, new AbstractMap.SimpleEntry<>(key, new byte[] {1, 2, 3})));
        assertEquals("  k = null", call(22, new AbstractMap.SimpleEntry<>(key, null)));
        assertEquals("a : [1, 2]", call(99, new AbstractMap.SimpleEntry<>("a", new Object[] {1, 2})));
        assertEquals("a : null", call(99, new AbstractMap.SimpleEntry<>("a", null)));
    }

    @Test
    public void noneReadHandleIsSharedAndCancelsRepeatedly() {
        UnusedAppRestrictionsReadHandle none = UnusedAppRestrictionsReadHandle.Companion.getNone();
        // Both reads yield one object, and cancelling it twice must not throw.
        assertSame(none, UnusedAppRestrictionsReadHandle.Companion.getNone());
        none.cancel();
        none.cancel();
    }

    @Test
    public void hiddenPatternFormatsEveryByte() {
        // Covers all 256 byte values, -128 to 127, requiring only a non-null result from variant
        // 6.
        for (int b = Byte.MIN_VALUE; b <= Byte.MAX_VALUE; b++) {
            assertNotNull(call(6, (byte) b));
        }
    }
}

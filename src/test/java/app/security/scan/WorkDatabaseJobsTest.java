/*
 * Drives a work database through its enqueue, periodic-update, progress and query paths under
 * Robolectric and checks the rows left behind. Each test gets a fresh database, DAO and
 * WorkUpdater from instance fields, and the database is closed after it. Work goes in through
 * EnqueueRunnable via enqueue, through PackageScanTask via periodicUpdate, or straight through the
 * DAO. A fake Scheduler records every id it is asked to schedule or cancel, so tests can assert on
 * the updater's side effects as well as on stored rows. Reads go through the DAO, raw SQL via
 * column, or WorkQueryFunction.
 */
package app.security.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.work.impl.WorkDatabase;

import internal.NetworkState;
import net.NetworkCallbackAdapter;
import network.NetworkRequest;
import serialization.WorkDataParser;
import sqlite.SqlConnection;
import sqlite.SqlStatement;
import work.*;
import workmanager.plugin.WorkQueryFunction;
import workmanager.plugin.WorkSpecDao;
import workmanager.plugin.WorkSpecRecord;
import workruntime.*;
import workutil.TaskExecutor;
import workutil.WorkProgressUpdater;

import java.time.Clock;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WorkDatabaseJobsTest {
    /**
     * One hour in milliseconds, used as the periodic interval; the rewrite test doubles and
     * triples it to see the stored value change.
     */
    private static final long HOUR = 3_600_000L;
    /**
     * JUnit builds a new instance per test method, so rows never carry over between tests.
     */
    private final WorkDatabase db = new WorkDatabase(null);
    private final WorkSpecDao dao = db.workSpecDao();
    /**
     * The live-update test fills its runningWork map to make a work id count as running.
     */
    private final Processor processor = new Processor();
    /**
     * Ids arrive in call order, so assertions compare whole lists and catch a repeated call as
     * well as a missing one.
     */
    private final List<String> scheduled = new ArrayList<>();
    private final List<String> cancelled = new ArrayList<>();
    /**
     * The only scheduler the updater is given; it records ids instead of arranging any execution.
     */
    private final Scheduler scheduler = new Scheduler() {
        public void schedule(WorkSpecRecord... specs) {
            for (WorkSpecRecord spec : specs) scheduled.add(spec.id);
        }

        public void cancel(String id) {
            cancelled.add(id);
        }
    };
    private final WorkUpdater updater = new WorkUpdater(db, processor, new Configuration(Clock.systemUTC()), List.of(scheduler));

    @After
    public void close() {
        db.connection.database.close();
    }

    /**
     * Builds an ENQUEUED record with input {k=v}, a network request with capability 12, and the
     * interval passed in two consecutive positions; tests read these values back to prove storage
     * round-trips them.
     */
    private static WorkSpecRecord spec(String id, long interval, long enqueuedAt, Set<Uri> triggers) {
        WorkConstraints constraints = new WorkConstraints(new NetworkRequest(new int[]{12}, new int[]{1}), NetworkType.CONNECTED, true, false, false, false, 5L, 9L, triggers);
        return new WorkSpecRecord(id, WorkState.ENQUEUED, "w.Worker", "w.Merger", new WorkData(Map.<String, Object>of("k", "v")), WorkData.EMPTY, 0L, interval, interval, constraints,
                0, BackoffPolicy.LINEAR, 30_000L, enqueuedAt, 0L, -1L, false, OutOfQuotaPolicy.DROP_WORK_REQUEST, 0, 0, Long.MAX_VALUE, 0, -256, null, true);
    }

    /**
     * Stores one request under a fresh random id with the KEEP policy; callers pass a WorkState
     * ordinal as state so the row starts in that state, and the returned id is the only handle to
     * the row.
     */
    private String enqueue(String name, long interval, long enqueuedAt, Set<Uri> triggers, int state, String... tags) {
        String id = UUID.randomUUID().toString();
        new EnqueueRunnable(updater, name, ExistingWorkPolicy.KEEP, List.of(new OperationRequest(spec(id, interval, enqueuedAt, triggers), Set.of(tags))), state).run();
        return id;
    }

    /**
     * Exceptions from invoke surface here before the latch exists, which is how the refusal test
     * sees them. Otherwise the countdown is handed to TaskExecutor after invoke returns, and the
     * test fails if it has not run within ten seconds.
     */
    private void periodicUpdate(String name, String id, long interval, String... tags) throws InterruptedException {
        new PackageScanTask(updater, name, new PeriodicOperationRequest(spec(id, interval, 1L, Set.of()), Set.of(tags)), 9).invoke();
        CountDownLatch drained = new CountDownLatch(1);
        TaskExecutor.execute(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
    }

    /**
     * Binds arg to the single placeholder and collects column 0 of every row in cursor order;
     * try-with-resources closes the cursor even if reading throws.
     */
    private List<String> column(String sql, String arg) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db.connection.database.rawQuery(sql, new String[]{arg})) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        }
        return values;
    }

    @Test
    public void progressUpdateStoresProgressOfRunningWorkOnly() {
        // "a" is stored as RUNNING and "b" as ENQUEUED, so sending the same progress to both shows
        // the state check.
        String running = enqueue("a", 0, 1, Set.of(), WorkState.RUNNING.ordinal());
        String queued = enqueue("b", 0, 2, Set.of(), WorkState.ENQUEUED.ordinal());
        WorkProgressUpdater progressUpdater = new WorkProgressUpdater(db);
        WorkData progress = new WorkData(Map.<String, Object>of("percent", 40));
        new PackageScanTask(progressUpdater, UUID.fromString(running), progress, 1).invoke();
        new PackageScanTask(progressUpdater, UUID.fromString(queued), progress, 1).invoke();

        // The count check below rules out the queued work having been written as a second row.
        try (Cursor cursor = db.connection.database.rawQuery("SELECT work_spec_id, progress FROM workprogress", null)) {
            assertTrue(cursor.moveToNext());
            assertEquals(running, cursor.getString(0));
            // Decoding the blob with WorkDataParser shows the progress map survives serialisation,
            // rather than only comparing bytes.
            assertEquals(Map.of("percent", 40), WorkDataParser.fromBytes(cursor.getBlob(1)).values);
            assertEquals(1, cursor.getCount());
        }
        // The queued work is refused without an exception; its only trace is this log line naming
        // its id.
        assertTrue(ShadowLog.getLogsForTag(WorkProgressUpdater.TAG).stream().anyMatch(item ->
                item.msg.equals("Ignoring setProgressAsync(...). WorkSpec (" + queued + ") is not in a RUNNING state.")));
        // An id with no row at all throws instead of logging.
        IllegalStateException missing = assertThrows(IllegalStateException.class,
                () -> new PackageScanTask(progressUpdater, UUID.randomUUID(), progress, 1).invoke());
        assertTrue(missing.getMessage().startsWith("Calls to setProgressAsync() must complete before"));
    }

    @Test
    public void periodicUpdateEnqueuesNewWork() throws Exception {
        String id = UUID.randomUUID().toString();
        // The name has no prior work, so the request is stored under its own id.
        periodicUpdate("sync", id, HOUR, "t");

        assertEquals(id, dao.findByName("sync").get(0).id);
        WorkSpecRecord stored = dao.findById(id);
        assertEquals(WorkState.ENQUEUED, stored.state);
        assertEquals(HOUR, stored.intervalDuration);
        assertEquals(Map.of("k", "v"), stored.input.values);
        assertEquals(12, stored.constraints.requiredNetworkRequest.capabilities[0]);
        assertEquals(true, stored.backoffOnSystemInterruptions);
        // Tags live in a separate worktag table keyed by work id.
        assertEquals(List.of("t"), column("SELECT tag FROM worktag WHERE work_spec_id=?", id));
        assertEquals(List.of(id), scheduled);
    }

    @Test
    public void periodicUpdateReplacesCancelledWork() throws Exception {
        // Stored as CANCELLED, so the update replaces this row instead of rewriting it.
        String old = enqueue("sync", HOUR, 1, Set.of(), WorkState.CANCELLED.ordinal());
        String fresh = UUID.randomUUID().toString();
        periodicUpdate("sync", fresh, HOUR);

        // The cancelled row is deleted, leaving one row under the name, carrying the fresh id.
        assertNull(dao.findById(old));
        assertEquals(1, dao.findByName("sync").size());
        assertEquals(WorkState.ENQUEUED, dao.findByName("sync").get(0).state);
        assertEquals(fresh, dao.findByName("sync").get(0).id);
    }

    @Test
    public void periodicUpdateRewritesLiveWorkUnderItsId() throws Exception {
        // Live work tagged "old"; the update's own random id is dropped and this existing id is
        // kept.
        String id = enqueue("sync", HOUR, 1, Set.of(), WorkState.ENQUEUED.ordinal(), "old");
        // Drops the id recorded by the initial enqueue so the later check sees only the update's
        // scheduling.
        scheduled.clear();
        periodicUpdate("sync", UUID.randomUUID().toString(), 2 * HOUR, "new");

        WorkSpecRecord stored = dao.findById(id);
        assertEquals(2 * HOUR, stored.intervalDuration);
        // Each rewrite bumps generation by one: 0 becomes 1 here and 2 after the second update.
        assertEquals(1, stored.generation);
        assertEquals(1, dao.findByName("sync").size());
        // Tags are replaced, not merged: "old" is gone.
        assertEquals(List.of("new"), column("SELECT tag FROM worktag WHERE work_spec_id=?", id));
        // Idle work is cancelled and rescheduled under the same id, one call each.
        assertEquals(List.of(id), cancelled);
        assertEquals(List.of(id), scheduled);

        // running work is updated without cancelling or rescheduling it
        processor.runningWork.put(id, new Object());
        periodicUpdate("sync", UUID.randomUUID().toString(), 3 * HOUR);
        // Generation still advances to 2, but neither recording list gains an entry.
        assertEquals(2, dao.findById(id).generation);
        assertEquals(List.of(id), cancelled);
        assertEquals(List.of(id), scheduled);
    }

    @Test
    public void periodicUpdateRefusesChainsAndOneTimeWork() {
        // Two requests in one EnqueueRunnable form a chain under one name.
        new EnqueueRunnable(updater, "chain", ExistingWorkPolicy.KEEP, List.of(new OperationRequest(spec(UUID.randomUUID().toString(), HOUR, 1, Set.of()), Set.of()),
                new OperationRequest(spec(UUID.randomUUID().toString(), HOUR, 2, Set.of()), Set.of())), 0).run();
        // Interval 0 makes one-time work.
        enqueue("once", 0, 1, Set.of(), 0);
        // Both refusals throw from invoke itself, so periodicUpdate never reaches its latch.
        assertEquals("Can't apply UPDATE policy to the chains of work.", assertThrows(UnsupportedOperationException.class,
                () -> periodicUpdate("chain", UUID.randomUUID().toString(), HOUR)).getMessage());
        assertTrue(assertThrows(UnsupportedOperationException.class, () -> periodicUpdate("once", UUID.randomUUID().toString(), HOUR))
                .getMessage().startsWith("Can't update OneTimeWorker to Periodic Worker."));
    }

    @Test
    public void networkConstraintUnregistersItsCallback() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCallbackAdapter callback = new NetworkCallbackAdapter();
        manager.registerNetworkCallback(new android.net.NetworkRequest.Builder().build(), callback);
        NetworkState state = new NetworkState();
        // With registered still false, invoking leaves the callback in place.
        new PackageScanTask(state, manager, callback, 0).invoke();
        assertEquals(1, shadowOf(manager).getNetworkCallbacks().size());
        state.registered = true;
        // Once registered is true the call returns Unit and the callback is removed from the
        // manager.
        assertEquals(kotlin.Unit.INSTANCE, new PackageScanTask(state, manager, callback, 0).invoke());
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void queriesReadTheRowsTheInsertsWrote() {
        Uri uri = Uri.parse("content://media/external/images");
        // late is state 0, enqueued at 10, with a URI trigger; early is state 0, enqueued at 5,
        // without one; c is SUCCEEDED with the same trigger.
        String late = enqueue("a", 0, 10, Set.of(uri), 0);
        String early = enqueue("b", 0, 5, Set.of(), 0);
        enqueue("c", 0, 1, Set.of(uri), WorkState.SUCCEEDED.ordinal());
        SqlConnection connection = db.connection;

        // the enqueues handed all state-0 work to the scheduler; the reset makes it eligible again
        assertEquals(List.of(), new WorkQueryFunction(0).invoke(connection));
        // The count 2 matches the two state-0 rows, late and early.
        assertEquals(2, new WorkQueryFunction(4).invoke(connection));
        // Of the three rows only late, the state-0 row with a trigger, comes back, its trigger set
        // and input intact.
        List<WorkSpecRecord> withTriggers = (List<WorkSpecRecord>) new WorkQueryFunction(0).invoke(connection);
        assertEquals(1, withTriggers.size());
        assertEquals(late, withTriggers.get(0).id);
        assertEquals(Set.of(uri), withTriggers.get(0).constraints.contentUriTriggers);
        assertEquals(Map.of("k", "v"), withTriggers.get(0).input.values);
        assertEquals(1, new WorkQueryFunction(1).invoke(connection));
        assertEquals(true, new WorkQueryFunction(2).invoke(connection));
        // early, enqueued at 5, precedes late, enqueued at 10, although early was inserted second;
        // c is absent.
        List<WorkSpecRecord> eligible = (List<WorkSpecRecord>) new WorkQueryFunction(3).invoke(connection);
        assertEquals(List.of(early, late), List.of(eligible.get(0).id, eligible.get(1).id));

        // Opened directly on the connection, so it is closed by hand after the two calls that read
        // it.
        SqlStatement states = connection.prepare("SELECT state FROM workspec ORDER BY state");
        assertEquals(true, new WorkQueryFunction(8).invoke(states));
        assertEquals(List.of(0, 2), new WorkQueryFunction(9).invoke(states));
        states.close();

        // These rows bypass the updater, with enqueue times 20 to 219.
        for (int i = 0; i < 200; i++) dao.insert(spec(UUID.randomUUID().toString(), 0, 20 + i, Set.of()));
        assertEquals(200, ((List<?>) new WorkQueryFunction(3).invoke(connection)).size());
    }
}

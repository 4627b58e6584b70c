/*
 * Enqueues a batch of requests under a unique name inside one transaction. Under KEEP, finding any
 * unfinished spec under the name commits without writing anything. Otherwise each request's spec
 * is inserted with the initial state, linked to the name and given its tags. Scheduling runs only
 * after the transaction has ended.
 */
package workruntime;

import androidx.work.impl.WorkDatabase;

import java.util.List;

import dbutil.TypeConverters;
import work.ExistingWorkPolicy;
import work.OperationRequest;
import workmanager.plugin.WorkNameRecord;
import workmanager.plugin.WorkSpecDao;
import workmanager.plugin.WorkSpecRecord;

/** Enqueues requests under a unique name (spec, name and tags rows), then schedules. */
public final class EnqueueRunnable implements Runnable {
    private final WorkUpdater updater;
    private final String name;
    private final ExistingWorkPolicy policy;
    private final List<OperationRequest> requests;
    private final int initialState;

    /** initialState is the state code the new specs are stored with. */
    public EnqueueRunnable(WorkUpdater updater, String name, ExistingWorkPolicy policy, List<OperationRequest> requests, int initialState) {
        this.updater = updater;
        this.name = name;
        this.policy = policy;
        this.requests = requests;
        this.initialState = initialState;
    }

    @Override
    public void run() {
        WorkDatabase database = updater.workDatabase;
        WorkSpecDao dao = database.workSpecDao();
        database.beginTransaction();
        try {
            // Any other policy inserts beside whatever already exists under the name; nothing here
            // removes earlier specs.
            if (policy == ExistingWorkPolicy.KEEP) {
                for (WorkNameRecord existing : dao.findByName(name)) {
                    if (!existing.state.isFinished()) {
                        // Marking the transaction successful lets endTransaction commit the empty
                        // transaction. The return also skips the scheduling call below, so nothing
                        // is scheduled on this path.
                        database.setTransactionSuccessful();
                        return;
                    }
                }
            }
            for (OperationRequest request : requests) {
                WorkSpecRecord spec = request.workSpec;
                // Mask 0x1fffffd keeps every field of the request's spec except state (bit 1). The
                // null and zero arguments are ignored, and only the decoded initialState is
                // applied.
                dao.insert(WorkSpecRecord.copy(spec, spec.id, TypeConverters.toWorkState(initialState), null, null, 0, 0L, 0, 0, 0L, 0, 0x1fffffd));
                dao.insertName(name, spec.id);
                dao.replaceTags(spec.id, request.tags);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Runs after endTransaction, so schedulers see committed rows. An exception above leaves
        // this line unreached.
        ScheduleUtils.schedule(updater.configuration, database, updater.schedulers);
    }
}

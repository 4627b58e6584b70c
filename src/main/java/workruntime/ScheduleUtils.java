/*
 * Collects the specs returned by query function 3 and stamps each with the current clock time in
 * one transaction. After the commit, it passes the whole batch as one array to each scheduler in
 * list order.
 */
package workruntime;

import androidx.work.impl.WorkDatabase;

import java.util.List;

import work.Configuration;
import workmanager.plugin.WorkQueryFunction;
import workmanager.plugin.WorkSpecRecord;

public final class ScheduleUtils {
    private ScheduleUtils() {
    }

    /** Marks the eligible work as requested now and hands it to every scheduler. */
    public static void schedule(Configuration configuration, WorkDatabase database, List<Scheduler> schedulers) {
        List<WorkSpecRecord> eligible;
        database.beginTransaction();
        try {
            eligible = (List<WorkSpecRecord>) new WorkQueryFunction(3).invoke(database.connection);
            long now = configuration.clock.millis();
            for (WorkSpecRecord spec : eligible) {
                database.workSpecDao().markScheduled(spec.id, now);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // An empty batch calls no scheduler. The list is read outside the transaction after
        // commit.
        if (!eligible.isEmpty()) {
            WorkSpecRecord[] specs = eligible.toArray(new WorkSpecRecord[0]);
            for (Scheduler scheduler : schedulers) {
                scheduler.schedule(specs);
            }
        }
    }
}

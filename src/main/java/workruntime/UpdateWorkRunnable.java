package workruntime;

import androidx.work.impl.WorkDatabase;

import java.util.List;
import java.util.Set;

import workmanager.plugin.WorkSpecDao;
import workmanager.plugin.WorkSpecRecord;

/**
 * Replaces a live spec with the updated one under the same id: the current state, run attempts,
 * enqueue time, period count and schedule override stay, the generation goes up by one and the
 * tags are replaced. Work that is not running is marked as not yet handed to a scheduler.
 */
public final class UpdateWorkRunnable implements Runnable {
    private static final int KEEP_UPDATED = 0x1ffffff & ~(1 | 1 << 1 | 1 << 10 | 1 << 13 | 1 << 18 | 1 << 19 | 1 << 20 | 1 << 21);

    private final WorkDatabase database;
    private final WorkSpecRecord current;
    private final WorkSpecRecord updated;
    private final String workSpecId;
    private final Set<String> tags;
    private final boolean running;

    /** The schedulers are cancelled and rescheduled by the caller around this update. */
    public UpdateWorkRunnable(WorkDatabase database, WorkSpecRecord current, WorkSpecRecord updated, List<Scheduler> schedulers, String workSpecId,
            Set<String> tags, boolean running) {
        this.database = database;
        this.current = current;
        this.updated = updated;
        this.workSpecId = workSpecId;
        this.tags = tags;
        this.running = running;
    }

    @Override
    public void run() {
        WorkSpecDao dao = database.workSpecDao();
        dao.update(WorkSpecRecord.copy(updated, workSpecId, current.state, null, null, current.runAttemptCount, current.lastEnqueueTime,
                current.periodCount, current.generation + 1, current.nextScheduleTimeOverride, current.nextScheduleTimeOverrideGeneration, KEEP_UPDATED));
        dao.replaceTags(workSpecId, tags);
        if (!running) {
            dao.markScheduled(workSpecId, -1L);
        }
    }
}

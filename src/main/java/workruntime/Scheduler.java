/*
 * Receives batches of specs to schedule, and cancellations by spec id.
 */
package workruntime;

import workmanager.plugin.WorkSpecRecord;

public interface Scheduler {
    void schedule(WorkSpecRecord... workSpecs);

    void cancel(String workSpecId);
}

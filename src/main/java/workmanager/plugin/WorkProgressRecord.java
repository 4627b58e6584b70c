/*
 * Pairs a work spec id with the progress data that WorkProgressDao serializes and stores.
 */
package workmanager.plugin;

import work.WorkData;

public final class WorkProgressRecord {
    public final String workSpecId;
    public final WorkData progress;

    public WorkProgressRecord(String workSpecId, WorkData progress) {
        this.workSpecId = workSpecId;
        this.progress = progress;
    }
}

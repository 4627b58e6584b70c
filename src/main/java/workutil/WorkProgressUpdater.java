/*
 * Holds the work database and a log tag for progress updates. It has no behaviour of its own.
 */
package workutil;

import androidx.work.impl.WorkDatabase;

public final class WorkProgressUpdater {
    public static final String TAG = "WM-WorkProgressUpdater";

    public final WorkDatabase workDatabase;

    public WorkProgressUpdater(WorkDatabase workDatabase) {
        this.workDatabase = workDatabase;
    }
}

/*
 * Bundles the shared database, processor, configuration and scheduler list. EnqueueRunnable reads
 * its database, configuration and schedulers from here.
 */
package workruntime;

import androidx.work.impl.WorkDatabase;

import java.util.List;

import work.Configuration;

public final class WorkUpdater {
    public final WorkDatabase workDatabase;
    public final Processor processor;
    public final Configuration configuration;
    public final List<Scheduler> schedulers;

    public WorkUpdater(WorkDatabase workDatabase, Processor processor, Configuration configuration, List<Scheduler> schedulers) {
        this.workDatabase = workDatabase;
        this.processor = processor;
        this.configuration = configuration;
        this.schedulers = schedulers;
    }
}

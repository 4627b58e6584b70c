package workmanager.plugin;

import work.WorkState;

/** The id and state of a work spec found under a unique name. */
public final class WorkNameRecord {
    public final String id;
    public final WorkState state;

    public WorkNameRecord(String id, WorkState state) {
        this.id = id;
        this.state = state;
    }
}

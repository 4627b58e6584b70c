package work;

import java.util.Set;

import workmanager.plugin.WorkSpecRecord;

/** A request to enqueue one work spec with its tags. */
public class OperationRequest {
    public final WorkSpecRecord workSpec;
    public final Set<String> tags;

    public OperationRequest(WorkSpecRecord workSpec, Set<String> tags) {
        this.workSpec = workSpec;
        this.tags = tags;
    }
}
